/*
 * A borderless progress dialog that shows one message line. The layout and message view are bound
 * in the constructor, so the text can be set before the dialog is shown. onCreate then sizes the
 * window to wrap its content.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.util.Common;

/**
 * 进度提示框
 */
public class DialogProgress extends Dialog {
    private TextView pMessage;

    public DialogProgress(Context mContext) {
        super(mContext, R.style.noBgDialog_notclose);
        setContentView(R.layout.dialog_progress);
        pMessage = (TextView) findViewById(R.id.mprogress_msg);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Can be called at any point after construction, before or after show(), because pMessage is
     * bound in the constructor.
     */
    public void setText(String msg) {
        pMessage.setText(Common.doNullStr(msg));
    }

}

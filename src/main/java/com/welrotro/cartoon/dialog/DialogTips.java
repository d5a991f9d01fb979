/*
 * A general prompt dialog with an optional title, a content text and up to two buttons separated
 * by a divider. Views are bound in the constructor and clicks are wired in onCreate. setData fills
 * or hides each part, and setBtnClickListener supplies the ResultDialog that receives button
 * presses. A click never dismisses the dialog by itself, so the ResultDialog decides when to close
 * it.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;

/**
 * 通用提示框
 */
public class DialogTips extends Dialog {
    private TextView tvTitle, tvContent;
    private Button btnCancel, btnFixed;
    private View btnLine;

    public DialogTips(Context mContext) {
        super(mContext, R.style.noBgDialog);
        setContentView(R.layout.dialog_tips);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvContent = (TextView) findViewById(R.id.dialog_content);
        btnCancel = (Button) findViewById(R.id.dialog_btn1);
        btnFixed = (Button) findViewById(R.id.dialog_btn2);
        btnLine = findViewById(R.id.dialog_btn_line);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);

        btnCancel.setOnClickListener(onClick);
        btnFixed.setOnClickListener(onClick);
    }

    public void setData(String title, String content, String strCancel, String strFixed) {
        // An empty or null title hides the title view entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvContent.setText(content);
        // Each button appears only when its text is non-empty, so passing null for strCancel gives
        // a single-button dialog showing only btnFixed.
        if (!TextUtils.isEmpty(strCancel)) {
            btnCancel.setText(strCancel);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(strFixed)) {
            btnFixed.setText(strFixed);
            btnFixed.setVisibility(View.VISIBLE);
        } else {
            btnFixed.setVisibility(View.GONE);
        }
        // Hides the divider when fewer than two buttons are visible, and shows it with both.
        if (TextUtils.isEmpty(strCancel) || TextUtils.isEmpty(strFixed)) {
            btnLine.setVisibility(View.GONE);
        } else {
            btnLine.setVisibility(View.VISIBLE);
        }
        // Content reported as exactly one line is centered; any other line count, zero included,
        // left-aligns it.
        if (tvContent.getLineCount() == 1) {
            tvContent.setGravity(Gravity.CENTER);
        } else {
            tvContent.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Call this after setData, because setData sets the gravity again. A resource id of 0 or below
     * leaves the content unchanged; a positive id puts that drawable to the left of the text.
     */
    public void setContentLeftRes(int mResId) {
        if (mResId > 0) {
            tvContent.setGravity(Gravity.LEFT);
            tvContent.setCompoundDrawablesWithIntrinsicBounds(mResId, 0, 0, 0);
        }
    }

    // ---------------------------------------------------按钮事件函数区-------------------------------------------------------------

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no ResultDialog set, clicks on either button do nothing.
            if (mResult != null) {
                if (v.getId() == R.id.dialog_btn1) {
                    mResult.resultCancel();
                } else if (v.getId() == R.id.dialog_btn2) {
                    mResult.resultOk();
                }
            }
        }
    };

    private ResultDialog mResult;

    public void setBtnClickListener(ResultDialog result) {
        mResult = result;
    }

    /**
     * resultCancel answers btnCancel (dialog_btn1), and resultOk answers btnFixed (dialog_btn2).
     */
    public interface ResultDialog {
        void resultCancel();

        void resultOk();
    }
}

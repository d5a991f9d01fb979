/*
 * Full-screen input dialog with an action bar whose right button reads 提交. It shows an optional
 * hint and a text field prefilled with oldStr. Submit hands the field text to ResultEditOk and
 * dismisses; back dismisses with no callback. show() also brings up the soft keyboard after a
 * short delay.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.view.ViewActionBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带输入框的DIALOG
 */
public class DialogInput extends Dialog {

	private EditText etInput;
	private String title,oldStr;
	private String hint;
	private ResultEditOk msgBack;
	/**
	 * 0 keeps the input type set in the layout.
	 */
	private int inputType = 0;
	
	public DialogInput(Context context, String title,String hint,String oldStr,int inputType,ResultEditOk msgBack) {
		super(context, R.style.mmdialog);
		this.title = title;
		this.hint = hint;
		this.oldStr = oldStr;
		this.inputType = inputType;
		this.msgBack = msgBack;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		etInput = (EditText) findViewById(R.id.dialog_input);
		// An empty or null hint hides the tips line entirely.
		if(TextUtils.isEmpty(hint)){
			((TextView)findViewById(R.id.dialog_tips)).setVisibility(View.GONE);
		} else {
			((TextView)findViewById(R.id.dialog_tips)).setText(hint);
		}
		
		if(!TextUtils.isEmpty(oldStr)){
			// The old text is set before any input type change below, and that change applies to
			// this text.
			etInput.setText(oldStr);
			Selection.selectAll(etInput.getText());
		}
		
		ViewActionBar bar = (ViewActionBar) findViewById(R.id.actionbar);
		bar.setText(title,"提交");
		
		bar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		bar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void onClick(View v) {
				
				if(msgBack!=null){
					// The text is passed even when empty; checking it is left to the callback.
					msgBack.result(etInput.getText().toString());
				}
				dismiss();
			}
		});
		
		if(inputType!=0){
			etInput.setInputType(inputType);
		}
		
		Editable e = etInput.getText();
		// Places the cursor after the last character, which replaces the select-all made above for
		// oldStr.
		Selection.setSelection(e, etInput.length());
	}

	@Override
	public void show() {
		super.show();
		// The 200 ms delay lets the dialog window appear first. toggleSoftInput flips the
		// keyboard, so an already open keyboard would close. The call runs on the Timer thread,
		// and each show() creates a new Timer, cancelled once its task has run so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		                @Override
		               public void run() {
		                    InputMethodManager inputManager = (InputMethodManager) etInput
		                              .getContext().getSystemService(
		                                        Context.INPUT_METHOD_SERVICE);
		                     inputManager.toggleSoftInput(0,
		                               InputMethodManager.HIDE_NOT_ALWAYS);
		                     timer.cancel();
		          }
		     }, 200);
	}

	/**
	 * Receives the field's text when submit is tapped.
	 */
	public interface ResultEditOk {  
        void result(String msg);
    } 
}

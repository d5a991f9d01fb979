/*
 * Payment dialog with a title, foldable description text, up to three payment options and two
 * buttons. Views are looked up in the constructor, so setContent and setBtnText can be called
 * before the dialog is shown; listeners and the default option are applied in onCreate. The WeChat
 * option is always hidden, and SMS is hidden unless the SIM reports a telecom IMSI, in which case
 * Alipay becomes the default. Either button reports confirm or cancel with the chosen payType
 * through ResultDialog; with no callback set, a button only dismisses.
 */
package com.welrotro.cartoon.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.util.Common;

public class DialogPay extends Dialog {

	private TextView tvTitle, tvContent;
	private Button btnLeft, btnRight;
	private View btnLine,mViewSms,mViewAlipay,mViewWeixin;
	private ImageView mViewSmsCheck,mViewAlipayCheck,mViewWeixinCheck,imgContentFold;
	
	/**
	 * One listener serves every clickable view and dispatches on view id; each option updates
	 * payType and sets exactly one check image to on.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.dialog_pay_sms){
				payType = 0;
				mViewSmsCheck.setImageResource(R.drawable.checkbox1_on);
				mViewAlipayCheck.setImageResource(R.drawable.checkbox1_off);
				mViewWeixinCheck.setImageResource(R.drawable.checkbox1_off);
			} else if(v.getId()==R.id.dialog_pay_alipay){
				payType = 1;
				mViewSmsCheck.setImageResource(R.drawable.checkbox1_off);
				mViewAlipayCheck.setImageResource(R.drawable.checkbox1_on);
				mViewWeixinCheck.setImageResource(R.drawable.checkbox1_off);
			} else if(v.getId()==R.id.dialog_pay_weixin){
				payType = 2;
				mViewSmsCheck.setImageResource(R.drawable.checkbox1_off);
				mViewAlipayCheck.setImageResource(R.drawable.checkbox1_off);
				mViewWeixinCheck.setImageResource(R.drawable.checkbox1_on);
			} else if(v.getId()==R.id.dialog_content) {
				// Toggles between two lines and the full text. 999 works as no limit. The test
				// uses the max-lines setting, as the line count is that of the full text.
				if(tvContent.getMaxLines()==2){
					tvContent.setMaxLines(999);
					imgContentFold.setImageResource(R.drawable.ic_shrinkage);
				} else {
					tvContent.setMaxLines(2);
					imgContentFold.setImageResource(R.drawable.ic_unfold);
				}
			} else if (v.getId() == R.id.dialog_btn1) {
				// With a callback set, the dialog stays open, so closing it is up to the callback.
				if (mResult != null) {
					mResult.callback(true,payType);
				}  else{
					dismiss();
				}
			}else if (v.getId() == R.id.dialog_btn2) {
				if(mResult != null){
					mResult.callback(false,payType);
				} else{
					dismiss();
				}
			}
		}
	};

	private ResultDialog mResult;

	/**
	 * The content view is set here rather than in onCreate so that findViewById returns the views
	 * right after construction.
	 */
	public DialogPay(Activity context) {
		super(context, R.style.noBgDialog);
		setContentView(R.layout.dialog_pay);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvContent = (TextView) findViewById(R.id.dialog_content);
		btnLeft = (Button) findViewById(R.id.dialog_btn1);
		btnRight = (Button) findViewById(R.id.dialog_btn2);
		btnLine = findViewById(R.id.dialog_btn_line);
		
		mViewSms = findViewById(R.id.dialog_pay_sms);
		mViewAlipay = findViewById(R.id.dialog_pay_alipay);
		mViewWeixin = findViewById(R.id.dialog_pay_weixin);
		
		mViewSmsCheck = (ImageView) findViewById(R.id.dialog_pay_sms_check);
		mViewAlipayCheck = (ImageView) findViewById(R.id.dialog_pay_alipay_check);
		mViewWeixinCheck = (ImageView) findViewById(R.id.dialog_pay_weixin_check);
		imgContentFold = (ImageView) findViewById(R.id.dialog_content_fold);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		
		tvContent.setOnClickListener(onClick);
		mViewSms.setOnClickListener(onClick);
		mViewAlipay.setOnClickListener(onClick);
		mViewWeixin.setOnClickListener(onClick);
		btnLeft.setOnClickListener(onClick);
		btnRight.setOnClickListener(onClick);
		
		// Without a telecom IMSI, SMS is hidden and Alipay, value 1, is preselected along with its
		// check image.
		if(!Common.isTelecomImsi(Common.getImsi())){
			mViewSms.setVisibility(View.GONE);
			
			payType = 1;
			//默认选择第二个
			mViewSmsCheck.setImageResource(R.drawable.checkbox1_off);
			mViewAlipayCheck.setImageResource(R.drawable.checkbox1_on);
			mViewWeixinCheck.setImageResource(R.drawable.checkbox1_off);
		}
		//直接隐藏掉微信
		mViewWeixin.setVisibility(View.GONE);
	}
	
	/**
	 * 0 selects SMS, 1 Alipay and 2 WeChat, following the branches in onClick; 0 stays in force
	 * when SMS is visible.
	 */
	private int payType = 0;
	/**
	 * 设置充值说明
	 * @param title 标题
	 * @param content 内容
	 */
	public void setContent(String title, String content) {
		tvTitle.setText(title);
		tvContent.setText(content);
		
		// getLineCount reports 0 before the text view has been laid out, so the check runs once
		// it has been.
		tvContent.post(new Runnable() {
			@Override
			public void run() {
				// Text of two lines or fewer is centered and disabled, so taps do not toggle
				// folding and the fold icon is hidden; longer text is left-aligned, clickable and
				// shows the icon.
				if(tvContent.getLineCount()<=2){
					tvContent.setGravity(Gravity.CENTER);
					tvContent.setEnabled(false);
					imgContentFold.setVisibility(View.GONE);
				} else {
					tvContent.setGravity(Gravity.LEFT);
					tvContent.setEnabled(true);
					imgContentFold.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 设置按钮的话
	 * @param strLeft 左按钮的文字
	 * @param strRight 右按钮的文字
	 */
	public void setBtnText(String strLeft, String strRight) {
		// An empty or null label hides that button rather than showing a blank one.
		if(!TextUtils.isEmpty(strLeft)){
			btnLeft.setText(strLeft);
			btnLeft.setVisibility(View.VISIBLE);
		} else {
			btnLeft.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(strRight)){
			btnRight.setText(strRight);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			btnRight.setVisibility(View.GONE);
		}
		
		// The divider is hidden when either button is missing, and shown with both.
		if(TextUtils.isEmpty(strLeft)||TextUtils.isEmpty(strRight)){
			btnLine.setVisibility(View.GONE);
		} else {
			btnLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the current label, which is the layout's text if setBtnText was never called.
	 */
	public String getBtnLeft(){
		return btnLeft.getText().toString();
	}
	
	public String getBtnRight(){
		return btnRight.getText().toString();
	}
	
	public void setContentLeftRes(int ResourceId){
		// A zero or negative id is ignored; otherwise the drawable is drawn to the left of the
		// text and the text is left-aligned.
		if(ResourceId>0){
			tvContent.setGravity(Gravity.LEFT);
			tvContent.setCompoundDrawablesWithIntrinsicBounds(ResourceId, 0, 0, 0);
		}
	}
	
	/**
	 * 按钮点击事件
	 * @param mResult
	 */
	public void setBtnClickListener(ResultDialog mResult) {
		// Setting a callback changes button behaviour from dismissing to calling back.
		this.mResult = mResult;
	}

	/**
	 * 回调的接口
	 * 
	 */
	public interface ResultDialog {
		/**
		 * @param isConfirm 是否点击确定按钮
		 * @param payType 支付方式
		 */
		void callback(boolean isConfirm,int payType);
	}

}

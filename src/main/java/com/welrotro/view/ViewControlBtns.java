/*
 * Bottom bar with a left and a right button whose labels and colors the caller sets; it slides
 * down out of view and back. show() and hide() animate translationY over the system short
 * animation time. hide() posts a delayed GONE on a Handler that show() clears, so a quick show()
 * after hide() stays visible. Taps go to one OnBtnsClickListener and are ignored until it is set.
 */
package com.welrotro.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.icartoons.dxb.wdqk.R;

/**
 * 左右双按钮控制栏
 * */
public class ViewControlBtns extends LinearLayout {
	private Context context;

	private View control_line_1;
	private View control_line_2;
	private Button mBtnLeft;
	private Button mBtnRight;
	private LinearLayout layout;

	private long animTime;
	/**
	 * Bound to the looper of the thread that builds the view, and used only for the delayed GONE
	 * in hide().
	 */
	private Handler handler = new Handler();

	public ViewControlBtns(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewControlBtns(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewControlBtns(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_control_btns, this, true);
		// The system short animation duration in milliseconds, used both for the slide and for the
		// delay before hiding.
		this.animTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		control_line_1 = findViewById(R.id.control_line_1);
		control_line_2 = findViewById(R.id.control_line_2);
		mBtnLeft = (Button) findViewById(R.id.control_btn_left);
		mBtnRight = (Button) findViewById(R.id.control_btn_right);
		layout = (LinearLayout) findViewById(R.id.control_layout);

		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnBtnsClickListener != null) {
					mOnBtnsClickListener.onClickLeft();
				}
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnBtnsClickListener != null) {
					mOnBtnsClickListener.onClickRight();
				}
			}
		});
	}

	/**
	 * Changes the height of the inner control_layout in place, not this view's own params.
	 */
	public void setHeight(int height) {
		layout.getLayoutParams().height = height;
	}
	
	public void setThemeDark() {
		layout.setBackgroundColor(getResources().getColor(R.color.default_bg_choose_selection));
		control_line_1.setBackgroundColor(getResources().getColor(R.color.default_color_line_dark));
		control_line_2.setBackgroundColor(getResources().getColor(R.color.default_color_line_dark));
	}

	public void setLeftText(String tvLeft) {
		mBtnLeft.setText(tvLeft);
	}

	public void setLeftColor(int colorLeft) {
		mBtnLeft.setTextColor(colorLeft);
	}

	public void setRightText(String tvRight) {
		mBtnRight.setText(tvRight);
	}

	public void setRightTextColor(int colorRight) {
		mBtnRight.setTextColor(colorRight);
	}

	public void setLeft(String tvLeft, int colorLeft) {
		setLeftText(tvLeft);
		setLeftColor(colorLeft);
	}

	public void setRight(String tvRight, int colorRight) {
		setRightText(tvRight);
		setRightTextColor(colorRight);
	}

	public String getLeftText() {
		return mBtnLeft.getText().toString();
	}

	public String getRightText() {
		return mBtnRight.getText().toString();
	}

	public void show() {
		// A pending hide from hide() is dropped, so it cannot set the shown bar to GONE.
		handler.removeCallbacksAndMessages(null);
		setVisibility(View.VISIBLE);
		// Visibility is set before the slide so the bar is drawn while it moves back to 0.
		this.animate().translationY(0).setDuration(animTime);
	}

	public void hide() {
		int h = getHeight();
		// Before the first layout getHeight() is 0, so the distance falls back to the bar height
		// plus its line height, taken from dimens.
		if(h == 0){
			h = (int)(getResources().getDimension(R.dimen.bottombar_height) + getResources().getDimension(R.dimen.bottombar_line_height));
		}
		this.animate().translationY(h).setDuration(animTime);
		// GONE is applied after the same duration as the slide, so the bar finishes moving off
		// before it leaves the layout.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		}, animTime);
	}

	private OnBtnsClickListener mOnBtnsClickListener;

	public void setOnBtnsClickListener(OnBtnsClickListener onBtnsClickListener) {
		this.mOnBtnsClickListener = onBtnsClickListener;
	}

	public interface OnBtnsClickListener {
		void onClickLeft();

		void onClickRight();
	}
}

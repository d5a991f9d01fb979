/*
 * Bottom controls for the comic reader: a hint seek bar for page position, a tips button,
 * brightness and orientation buttons, and a checkbox that switches between page-flip and scroll
 * modes. Seek, brightness, orientation and page-type actions are forwarded to one
 * OnControlListener, and the host pushes the position back in through setSeekBar. The page-type
 * label text also acts as state, because the tips dialog reads it.
 */
package com.welrotro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.dialog.DialogComicPlayTips;

/**
 * 漫画播放控制器
 * */
public class ViewCartoonPlayControl extends RelativeLayout{
	private Context context;
	
	/**
	 * Public so the host can reach the seek bar directly, besides going through setSeekBar.
	 */
	public SeekBarHint mSeekBar;
	private Button mBtnOperation;
    private Button mBtnBrightness;
    private CheckBox mBtnPagetype;
    private Button mBtnOrientation;

	public ViewCartoonPlayControl(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewCartoonPlayControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewCartoonPlayControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cartoon_play_control, this, true);

        mSeekBar = (SeekBarHint) findViewById(R.id.ctr_seek);
        mBtnOperation = (Button)findViewById(R.id.str_btn_operation);
        mBtnBrightness = (Button)findViewById(R.id.str_btn_brightness);
        mBtnPagetype = (CheckBox)findViewById(R.id.str_btn_pagetype);
        mBtnOrientation = (Button)findViewById(R.id.str_btn_orientation);
        
        mBtnOperation.setOnClickListener(onclick);
        mBtnBrightness.setOnClickListener(onclick);
        // The checkbox also gets the shared click listener, but no branch there matches it; its
        // change is handled by the checked-change listener below.
        mBtnPagetype.setOnClickListener(onclick);
        mBtnOrientation.setOnClickListener(onclick);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// Only the final position is reported, when the finger lifts; drags in between
            	// send nothing.
            	onCtlClick.jumpPage(mSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        mBtnPagetype.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows 卷纸 and unchecked shows 翻页. The listener gets !isChecked, so
				// unchecked means 卷纸 (scroll) mode.
				if (isChecked) {
					mBtnPagetype.setText("卷纸");
				} else {
					mBtnPagetype.setText("翻页");
				}
				if(onCtlClick != null){
					onCtlClick.setPageType(!isChecked);
				}
			}});
    }

	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			// None of the buttons respond until a listener has been set, and that includes the
			// tips dialog.
			if (onCtlClick != null) {
				if (v == mBtnOperation) {
					// The dialog's roll flag comes from comparing the label with 翻页, so these
					// label strings and the checked listener must stay in step.
					new DialogComicPlayTips(getContext(), TextUtils.equals(mBtnPagetype.getText().toString(), "翻页")).show();
				} else if (v == mBtnBrightness) {
					onCtlClick.brightness();
				} else if (v == mBtnOrientation) {
					onCtlClick.orientation();
				}
			}
		}
	};

	/**
	 * Max is set before progress because SeekBar clamps progress to the current max. For example,
	 * with an old max of 10, calling setProgress(25) and then setMax(40) would leave the progress
	 * at 10.
	 */
	public void setSeekBar(int progress, int max, int alldata_position) {
		mSeekBar.setMax(max);
		mSeekBar.setProgress(progress);
		// The whole-data position is stored in the view tag under its own id key, for code that
		// reads it off the seek bar.
		mSeekBar.setTag(R.id.comic_play_seekbar_alldata_position, alldata_position);
	}

	private OnControlListener onCtlClick;

	public void setOnControlListener(OnControlListener onCtlClick) {
		this.onCtlClick = onCtlClick;
	}

	public interface OnControlListener {
		void jumpPage(int progress);
		void brightness();
		void orientation();
		/**
		 * isRoll is true in 卷纸 (scroll) mode and false in page-flip mode.
		 */
		void setPageType(boolean isRoll);
	}
}

/*
 * Title bar for the comic reader with a title and a back button. Tapping either one reports to a
 * single OnFinishListener, and taps are ignored until a listener is set.
 */
package com.welrotro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;

/**
 * 漫画播放标题栏，显示标题和返回按钮
 * */
public class ViewCartoonPlayActionbar extends RelativeLayout {
	private Context context;

	private TextView mTitle;
	private ImageButton mBtnBack;

	public ViewCartoonPlayActionbar(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewCartoonPlayActionbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewCartoonPlayActionbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_cartoon_play_actionbar, this, true);
		this.mTitle = (TextView) findViewById(R.id.actionbar_title);
		this.mBtnBack = (ImageButton) findViewById(R.id.actionbar_back);
		
		mTitle.setOnClickListener(onclick);
		mBtnBack.setOnClickListener(onclick);
	}
	
	/**
	 * Null or empty titles show the fixed back label instead, so the title area is never blank.
	 */
	public void setTitle(String title){
		if(TextUtils.isEmpty(title)){
			mTitle.setText("返回");
		} else {
			mTitle.setText(title);
		}
	}

	/**
	 * Both branches pass the action bar itself, not the tapped child, so the listener cannot tell
	 * the title from the back button.
	 */
	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			if (onFinish != null) {
				if (v == mTitle) {
					onFinish.onClick(ViewCartoonPlayActionbar.this);
				} else if (v == mBtnBack) {
					onFinish.onClick(ViewCartoonPlayActionbar.this);
				}
			}
		}
	};
	
	private OnFinishListener onFinish;
	public void setOnFinishListener(OnFinishListener onFinish) {
		this.onFinish = onFinish;
	}
	/**
	 * The View argument is always this ViewCartoonPlayActionbar.
	 */
	public interface OnFinishListener {
		void onClick(View v);
	}
}

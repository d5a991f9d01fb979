/*
 * Overlay menu in the reader with two toggles, selection and cache, that act as a pair: checking
 * one unchecks the other. Each toggle drives its own open/close listener.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.icartoons.dxb.wdqk.R;

/**
 * 漫画播放目录浮层
 * */
public class ViewCartoonPlayMenu extends RelativeLayout{
	private Context context;
	
	private ToggleButton mBtnSelection;
	private ToggleButton mBtnCache;

	public ViewCartoonPlayMenu(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewCartoonPlayMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewCartoonPlayMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_cartoon_play_menu, this, true);

        mBtnSelection = (ToggleButton)findViewById(R.id.menu_btn_selection);
        mBtnCache = (ToggleButton)findViewById(R.id.menu_btn_cache);
        
        mBtnSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With no listener the whole handler returns early, so the other toggle is not
				// unchecked either.
				if(onSelectionClick == null)return;
				if(isChecked){
					// Unchecking cache first fires its own listener, so cache close() runs before
					// selection open(); if cache was already unchecked, no callback fires.
					mBtnCache.setChecked(false);
					onSelectionClick.open();
				}else{
					onSelectionClick.close();
				}
			}
		});
        mBtnCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(onCacheClick == null)return;
				if(isChecked){
					// Mirror of the selection case: if selection was checked, its close() runs
					// before cache open().
					mBtnSelection.setChecked(false);
					onCacheClick.open();
				}else{
					onCacheClick.close();
				}
			}
		});
    }
	
	/**
	 * Reads the toggle state directly, since the class keeps no separate flag.
	 */
	public boolean isCheckedSelection(){
		return this.mBtnSelection.isChecked();
	}
	
	public boolean isCheckedCache(){
		return this.mBtnCache.isChecked();
	}
	
	/**
	 * Setting a new state from code fires the same checked-change listener, including
	 * open()/close() and the unchecking of the other toggle.
	 */
	public void setCheckedSelection(boolean checked) {
		this.mBtnSelection.setChecked(checked);
		
	}
	
	public void setCheckedCache(boolean checked) {
		this.mBtnCache.setChecked(checked);
	}

	private OnSelectionClickListener onSelectionClick;

	public void setOnSelectionClickListener(OnSelectionClickListener onSelectionClick) {
		this.onSelectionClick = onSelectionClick;
	}

	public interface OnSelectionClickListener {
		void open();
		void close();
	}

	private OnCacheClickListener onCacheClick;

	public void setOnCacheClickListener(OnCacheClickListener onCacheClick) {
		this.onCacheClick = onCacheClick;
	}

	public interface OnCacheClickListener {
		void open();
		void close();
	}
}

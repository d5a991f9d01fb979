/*
 * Full-screen tips dialog showing one image: the landscape artwork in landscape, otherwise the
 * roll or page artwork chosen by isRoll; a tap on it dismisses the dialog.
 */
package com.welrotro.cartoon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.icartoons.dxb.wdqk.R;

/**
 * 阅读第一引导页
 */
public class DialogComicPlayTips extends Dialog {
	
	private boolean isRoll;
	public DialogComicPlayTips(Context context,boolean isRoll) {
		super(context, R.style.noBgDialog);
		this.isRoll = isRoll;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comic_play_tips);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		
		ImageView img = (ImageView) findViewById(R.id.image);
		// Orientation is read once in onCreate, so rotating while the dialog is open does not swap
		// the image.
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			img.setBackgroundResource(R.drawable.comic_tips_land);
		} else {
			img.setBackgroundResource(isRoll?R.drawable.comic_tips_roll:R.drawable.comic_tips_port);
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

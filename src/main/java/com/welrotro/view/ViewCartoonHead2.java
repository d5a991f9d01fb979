/*
 * Comic detail header with download-all and read buttons: it inflates its layout, sizes the cover
 * from the screen width like the plain header, and forwards button taps to one OnBtnClickListener
 * set by the caller. Both buttons share one click handler that tells them apart by identity, and
 * taps made before a listener is set are dropped.
 */
package com.welrotro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;

/**
 * 漫画详情头部布局
 * */
public class ViewCartoonHead2 extends RelativeLayout {
	private Context context;

	private DrawableCenterButton btnDownload;
	private DrawableCenterButton btnRead;
	private ImageView mPhoto;
	private ImageView newtag;
	private TextView tvTitle;
	private TextView tvDec1;
	private TextView tvDec2;

	public ViewCartoonHead2(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewCartoonHead2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewCartoonHead2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_cartoon_head2, this, true);
		this.mPhoto = (ImageView) findViewById(R.id.photo);
		this.newtag = (ImageView) findViewById(R.id.newtag);
		this.tvTitle = (TextView) findViewById(R.id.name);
		this.tvDec1 = (TextView) findViewById(R.id.dec1);
		this.tvDec2 = (TextView) findViewById(R.id.dec2);
		this.btnDownload = (DrawableCenterButton) findViewById(R.id.btn_head_download_all);
		this.btnRead = (DrawableCenterButton) findViewById(R.id.btn_head_read);
		
		btnDownload.setOnClickListener(onClick);
		btnRead.setOnClickListener(onClick);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = (int) ((dm.widthPixels - 32 * dm.density) / 3.0);
		// Same sizing as the plain header: a third of (screen width minus 32dp) wide, with the
		// height about 4/3 of the width.
		int h = (int) ((dm.widthPixels - 32 * dm.density) / 3.0 * 1.3333);
		mPhoto.getLayoutParams().width = w;
		mPhoto.getLayoutParams().height = h;
	}
	
	/**
	 * Glide loads the cover asynchronously and falls back to default_loadimage when the load
	 * fails.
	 */
	public void setData(String mPhotoUrl, String title, String dec1, String dec2) {
		tvTitle.setText(title);
		tvDec1.setText(dec1);
		tvDec2.setText(dec2);
		Glide.with(getContext())
				.load(mPhotoUrl)
				.error(R.drawable.default_loadimage)
				.into(mPhoto);
	}
	
	/**
	 * A null or empty label falls back to the fixed free-trial text, so callers may pass an unset
	 * value.
	 */
	public void setBtnRead(String text) {
		if (TextUtils.isEmpty(text)) {
			btnRead.setText("免费试看");
		} else {
			btnRead.setText(text);
		}
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onBtnClick != null) {
				if (v == btnDownload) {
					onBtnClick.download();
				} else if (v == btnRead) {
					// The header's read button always passes 0 as the cid.
					onBtnClick.read(0);
				}
			}
		}
	};

	private OnBtnClickListener onBtnClick;

	public void setOnBtnClickListener(OnBtnClickListener onBtnClick) {
		this.onBtnClick = onBtnClick;
	}

	/**
	 * Implemented by the host to act on the two header buttons; both methods are called from the
	 * click handler on the UI thread.
	 */
	public interface OnBtnClickListener {
		void download();

		void read(int cid);
	}

}

/*
 * Comic detail header: it inflates a fixed layout into this RelativeLayout and sizes the cover
 * image from the screen width once, at construction. Callers fill in the title, the two
 * description lines and the cover URL through setData.
 */
package com.welrotro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;

/**
 * 漫画详情头部布局
 * */
public class ViewCartoonHead1 extends RelativeLayout {
	private Context context;

	private ImageView mPhoto;
	private ImageView newtag;
	private TextView tvTitle;
	private TextView tvDec1;
	private TextView tvDec2;

	public ViewCartoonHead1(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewCartoonHead1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public ViewCartoonHead1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_cartoon_head1, this, true);
		this.mPhoto = (ImageView) findViewById(R.id.photo);
		this.newtag = (ImageView) findViewById(R.id.newtag);
		this.tvTitle = (TextView) findViewById(R.id.name);
		this.tvDec1 = (TextView) findViewById(R.id.dec1);
		this.tvDec2 = (TextView) findViewById(R.id.dec2);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The cover takes a third of the screen width after a 32dp margin, and its height is about
		// 4/3 of that width. For example, 1080px wide at density 3 gives (1080 - 96) / 3 = 328
		// wide and 328 * 1.3333 = 437 high after truncation. The layout params are changed in
		// place, which works here because it happens before the first layout pass.
		int w = (int) ((dm.widthPixels - 32 * dm.density) / 3.0);
		int h = (int) ((dm.widthPixels - 32 * dm.density) / 3.0 * 1.3333);
		mPhoto.getLayoutParams().width = w;
		mPhoto.getLayoutParams().height = h;
	}
	
	/**
	 * Texts are set directly, while the cover loads asynchronously through Glide and shows
	 * default_loadimage if the load fails.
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
}

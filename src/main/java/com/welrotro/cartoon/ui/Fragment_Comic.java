/*
 * Shows one comic page image in a zoomable view and reports taps to the host activity as screen
 * areas. The page values and image path are read from the fragment arguments in onCreateView and
 * can be replaced later through update. Each onResume loads the current path with Glide. Taps
 * split the screen width into thirds: left is -1, right is 1 and the middle is 0.
 */
package com.welrotro.cartoon.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.view.BaseFragment;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Fragment_Comic extends BaseFragment {

	private OnImageClickListener onImageClickListener;

	public interface OnImageClickListener {
		public abstract void onImageClick(int area);
	}

	public static final String TAG = Fragment_Comic.class.getSimpleName();

	private PhotoView mImage;
	private String mUrl;
	private int sort;
	private int pageCount;
	private int selection;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only an ActivityComicPlay host receives taps; with any other host the listener stays
		// null and taps are dropped.
		if (activity instanceof ActivityComicPlay) {
			onImageClickListener = (OnImageClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the view is created; a missing int key reads as 0.
		sort = getArguments().getInt("sort");
		pageCount = getArguments().getInt("pageCount");
		selection = getArguments().getInt("selection");
		mUrl = getArguments().getString("url");
		return initView(inflater, R.layout.fragment_comic);
	}

	@Override
	public void onResume() {
		super.onResume();
		showPic();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View initView(LayoutInflater inflater, int id) {
		View v = inflater.inflate(id, null);
		mImage = (PhotoView) v.findViewById(R.id.image);
		mImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (onImageClickListener != null) {
					// Uses the screen width, not the view width: on a 1080-pixel screen, x below
					// 360 sends -1 and x above 720 sends 1.
					int w = getResources().getDisplayMetrics().widthPixels;
					if (x < (w / 3)) {
						onImageClickListener.onImageClick(-1);
					} else if (x > (w * 2 / 3)) {
						onImageClickListener.onImageClick(1);
					} else {
						onImageClickListener.onImageClick(0);
					}
				}
			}
		});
		return v;
	}

	@Override
	public void initData() {
	}

	private void showPic() {
		Uri uri;
		// A path starting with http, which includes https, is loaded as a URL; anything else is
		// treated as a local file path.
		if (mUrl.startsWith("http")) {
			uri = Uri.parse(mUrl);
		} else {
			uri = Uri.fromFile(new File(mUrl));
		}

		// The same placeholder is shown while loading and on error, and fitCenter scales the whole
		// page to fit inside the view.
		Glide.with(getActivity()).load(uri).placeholder(R.drawable.default_loadimage).error(R.drawable.default_loadimage).fitCenter().into(mImage);
	}

	public void update(int sort, int pageCount, int selection, String url) {
		this.sort = sort;
		this.pageCount = pageCount;
		this.selection = selection;
		this.mUrl = url;
		Log.d("info", isVisible() + "," + isInLayout() + "," + isDetached() + "|" + selection + "," + sort + "--替换将要显示的图片：" + mUrl);
		// The image reloads at once while the page is resumed. Otherwise the new values show on
		// the next onResume.
		if (isResumed()) {
			showPic();
		}
	}

	/**
	 * The getters return the latest values, whether from the arguments or from update.
	 */
	public int getSort() {
		return sort;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getSelection() {
		return selection;
	}

	@Override
	public void onClick(View v) {
	}
}

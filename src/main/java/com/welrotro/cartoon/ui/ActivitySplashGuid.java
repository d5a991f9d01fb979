/*
 * Shows a three-page swipeable guide of splash images and opens the main screen from a start
 * button on the last page. initView inflates one page view per drawable into allLayout. initData
 * hands those prebuilt views to a ViewPager adapter and ties the circle indicator to the pager.
 * initData uses the pager found in initView, so initView has to run first.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.view.BaseActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class ActivitySplashGuid extends BaseActivity {

	/**
	 * Holds the page views built once in initView; the adapter reads it by pager position, so its
	 * order follows imageId.
	 */
	ArrayList<View> allLayout = new ArrayList<View>();
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private int imagePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash_guid);
		super.onCreate(savedInstanceState);
		super.setTransStatubar();
	}

	int[] imageId = { R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3 };

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		for (int i = 0; i < imageId.length; i++) {
			// Inflated with a null parent because the adapter itself adds the view to the pager
			// and removes it.
			View v = getLayoutInflater().inflate(R.layout.view_splash_page, null);
			ImageView mImageView = (ImageView) v.findViewById(R.id.mImageView);
			mImageView.setImageResource(imageId[i]);
			allLayout.add(v);

			// Only the last page, index 2 for three images, gets the visible start button, with
			// this activity as its click listener.
			if (i == (imageId.length - 1)) {
				Button btnStart = (Button) v.findViewById(R.id.btn_start);
				btnStart.setText("开始体验");
				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(this);
			}
		}
	}

	@Override
	public void initData() {
		// A limit of 3 covers all three pages, so none is destroyed just for being off screen.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(View container, int position, Object object) {
				// The view is removed from the pager but kept in allLayout, so instantiateItem can
				// add the same instance back later.
				View mView = allLayout.get(position);
				mViewPager.removeView(mView);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				View mView = allLayout.get(position);
				mViewPager.addView(mView);
				return mView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// Matches the three entries of imageId and allLayout; allLayout.get would throw if
				// this count were larger than the list.
				return 3;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				imagePosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mIndicator.setViewPager(mViewPager);
		mIndicator.setCurrentItem(imagePosition);//注意，在要在setViewpage()之后调用方法
	}

	@Override
	public void onClick(View v) {
		// The start button is the only view given this listener; finish removes the guide, so Back
		// from the main screen does not return to it.
		startActivity(new Intent(this, ActivityMain.class));
		finish();
	}
}

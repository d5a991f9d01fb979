/*
 * Shows three child pages (viewing history, cache and orders) in a swipeable pager and keeps a
 * radio group and an underline indicator in step with it. Checking a radio button moves the pager,
 * and when a swipe settles the matching button is checked. initView must run before initData,
 * because initData uses the pager, indicator and first button that initView looks up. The frag1 to
 * frag3 fields hold the live pages and are shared by the adapter, the edit-button handler and the
 * page listener.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.view.BaseFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

public class Fragment_Home_Mine extends BaseFragment{

	public static final String TAG = Fragment_Home_Mine.class.getSimpleName();
	private PagerAdapter mAdapter;
	public ViewPager mViewPager;
	private UnderlinePageIndicator indicator;
	
	private Fragment_Home_Mine_LookHistory frag1;
	private Fragment_Home_Mine_Cache frag2;
	private Fragment_Home_Mine_Order frag3;
	private RadioButton rb1,rb2,rb3;
	/**
	 * onPageSelected shifts the current page into mPagerPre, and the settle handler acts only when
	 * the two differ.
	 */
	private int mPagerPre=0;
	private int mPagerNow=0;
	private Button btnEdit;
	
	private final int REQ_DETAIL = 0x0b;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_home_mine);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start here pairs with the end in onPause under the same TAG, so time on this screen
		// is counted.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@SuppressLint("NewApi")
	@Override
	public View initView(LayoutInflater inflater, final int ResId) {
		// With a null parent, the layout_* attributes on the layout's root are ignored.
		View v = inflater.inflate(ResId, null);
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		indicator = (UnderlinePageIndicator) v.findViewById(R.id.indicator);
		rb1 = (RadioButton) v.findViewById(R.id.rb_1);
		rb2 = (RadioButton) v.findViewById(R.id.rb_2);
		rb3 = (RadioButton) v.findViewById(R.id.rb_3);
		RadioGroup rg = (RadioGroup) v.findViewById(R.id.radioGroup);
		// Page order is fixed: rb_1 is page 0, rb_2 is page 1 and rb_3 is page 2, matching the
		// adapter's positions.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==R.id.rb_1) {
					mViewPager.setCurrentItem(0);
				}else if (checkedId==R.id.rb_2) {
					mViewPager.setCurrentItem(1);
				}else if (checkedId==R.id.rb_3) {
					mViewPager.setCurrentItem(2);
				}
			}
		});
		btnEdit = (Button) v.findViewById(R.id.actionbar_edit);
		// Clicks go to this fragment's onClick, which handles only the edit button's id.
		btnEdit.setOnClickListener(this);
		return v;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initData() {
		// The child fragment manager nests the pages inside this fragment, so they are saved and
		// restored with it.
		mAdapter = new PagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		indicator.setViewPager(mViewPager);
		indicator.setFades(false);
		// The indicator makes itself the pager's listener and forwards events, so the listener is
		// set here rather than on the pager.
		indicator.setOnPageChangeListener(pagerChangeListener);
		rb1.setChecked(true);
		mViewPager.setCurrentItem(0);
	}

	public void onClick(View v) {
		if (v.getId()==R.id.actionbar_edit) {
			if (btnEdit.getVisibility()==View.VISIBLE){
				int index = mViewPager.getCurrentItem();
				// The orders page has no edit mode, so the button does nothing there.
				if (index==2)return;
				if (index==0){
					if (frag1!=null){
						frag1.switchEditType();
						// The label reads cancel while editing and edit otherwise, following the
						// page's state after the toggle.
						btnEdit.setText(frag1.isEditType()?"取消":"编辑");
					}
				}else if (index==1){
					if (frag2!=null){
						frag2.switchEditType();
						btnEdit.setText(frag2.isEditType()?"取消":"编辑");
					}
				}
			}
		}
	}
	
	/**
	 * onClick acts only while the button is VISIBLE, so hiding it here turns editing off.
	 */
	public void setBtnEditShow(int visibility,String name){
		btnEdit.setVisibility(visibility);
		btnEdit.setText(name);
	}

	class PagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{

		/**
		 * setCount accepts only values from 1 to 10, so setCount(0) or setCount(11) leaves the
		 * count unchanged.
		 */
		private int mCount = 3;
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * A page is created once and then reused, and it gets a showType of 1 each time it is
		 * requested.
		 */
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position==0){
				if (frag1==null){
					frag1 = new Fragment_Home_Mine_LookHistory();
				}
				Bundle b = new Bundle();
				b.putInt("showType", 1);
				frag1.setArguments(b);
				fragment = frag1;
			}else if(position == 1){
				if (frag2==null){
					frag2 = new Fragment_Home_Mine_Cache();
				}
				Bundle b = new Bundle();
				b.putInt("showType", 1);
				frag2.setArguments(b);
				fragment = frag2;
			} else if(position == 2){
				if (frag3==null){
					frag3 = new Fragment_Home_Mine_Order();
				}
				Bundle b = new Bundle();
				b.putInt("showType", 1);
				frag3.setArguments(b);
				fragment = frag3;
			}
			return fragment;
		}

		/**
		 * A restored fragment manager hands back the saved pages without calling getItem, so the
		 * outer fields are taken from the instances the pager gets here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (position==0){
				frag1 = (Fragment_Home_Mine_LookHistory) fragment;
			}else if(position == 1){
				frag2 = (Fragment_Home_Mine_Cache) fragment;
			}else if(position == 2){
				frag3 = (Fragment_Home_Mine_Order) fragment;
			}
			return fragment;
		}

		public int getCount() {
			return mCount;
		}
		
		public void setCount(int count){
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getIconResId(int index) {
			// No page has an icon.
			return 0;
		}
	}
	
	public ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// For example, swiping from page 0 to page 1 gives mPagerPre = 0 and mPagerNow = 1.
			// When the pager goes idle, rb2 is checked and frag2 refreshes its edit state.
			mPagerPre = mPagerNow;
			mPagerNow = position;
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		public void onPageScrollStateChanged(int state) {
			// The radio buttons sync only after the page settles, not during a drag.
			if (state == ViewPager.SCROLL_STATE_IDLE){
				if (mPagerPre != mPagerNow) {
					if(mPagerNow == 0){
						rb1.setChecked(true);
						if (frag1!=null)frag1.editTypeShow();
					}else if(mPagerNow == 1){
						rb2.setChecked(true);
						if (frag2!=null)frag2.editTypeShow();
					}else if(mPagerNow == 2){
						rb3.setChecked(true);
						if (frag3!=null)frag3.editTypeShow();
					}
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("info", "--------------->onActivityResult("+requestCode+")");
		// Only successful results that carry data reach the base class. Every other result is only
		// logged.
		if ((resultCode == Activity.RESULT_OK) && (data != null)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

/*
 * Shows the episode chooser for the comic passed in the "ComicData" extra, titling the action bar
 * with the comic's name. It places a Fragment_Choose_Selection in selection_layout with arguments
 * for no top bar, choosing enabled, light theme and five columns; its click callbacks do nothing.
 */
package com.welrotro.cartoon.ui;

import android.os.Bundle;
import android.view.View;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.view.BaseActivity;

/***
 * 选集
 */
public class ActivityChooseSelection extends BaseActivity implements Fragment_Choose_Selection.OnChooseClickListener {

	private BeanComic ComicData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_selection);
		ComicData = (BeanComic) getIntent().getSerializableExtra("ComicData");
		super.initActionbar();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		mActionBar.setText(ComicData.getName(), null);
		Fragment_Choose_Selection mChooseSelection = new Fragment_Choose_Selection();
		Bundle b = new Bundle();
		b.putBoolean("isNeedTopbar", false);
		b.putBoolean("isNeedChoose", true);
		b.putBoolean("isLightTheme", true);
		b.putInt("numColumns", 5);
		b.putSerializable("ComicData", ComicData);
		mChooseSelection.setArguments(b);

		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.selection_layout, mChooseSelection, Fragment_Choose_Selection.TAG).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSelectionItemClick(int position) {

	}
}

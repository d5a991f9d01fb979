/*
 * Shows a grid of comics passed in the "data" extra, titled from the "title" extra, and opens the
 * detail page for the tapped comic.
 */
package com.welrotro.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.ui.adapter.AdapterRecommGrid;
import com.welrotro.view.BaseActivity;

import java.util.ArrayList;

/**
 * 推荐 更多界面
 */
public class ActivityRecommMore extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recomm_more);
		super.initActionbar();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		GridView listview=(GridView) findViewById(R.id.mgridview);
		// The list must be in the extras; its size sets the adapter's item count.
		final ArrayList<BeanComic> cartoonData=(ArrayList<BeanComic>) getIntent().getExtras().getSerializable("data");
		listview.setAdapter(new AdapterRecommGrid(this, cartoonData.size(), cartoonData));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ActivityRecommMore.this, ActivityComicInfo.class);
				// The tapped comic is passed as "ComicData", the extra ActivityComicInfo reads.
				intent.putExtra("ComicData", cartoonData.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		String title=getIntent().getStringExtra("title");
		mActionBar.setText(title, null);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}

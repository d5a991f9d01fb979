/*
 * Shows the splash image and, when no user id is stored, requests one from the server. After 1800
 * ms it moves on to the guide on first launch, or to the main screen on later launches.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.view.BaseActivity;

import org.json.JSONObject;

public class ActivitySplash extends BaseActivity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		// A translucent status bar is set only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void initView() {
		((ImageView)findViewById(R.id.imageView_course)).setImageResource(R.drawable.splash);
	}

	@Override
	public void initData() {
		if(TextUtils.isEmpty(UserPrefrences.getUserId())){
			Api_Fanfei.checkExists(new ApiRequest() {
				@Override
				public void onResult(BeanRequest bean) {
					// The id is stored only on a successful reply with a non-null "userId".
					// Otherwise it stays empty, so the next launch asks again.
					if(!bean.isSuccess()) return;
					JSONObject json=(JSONObject) bean.getData();
					if(!json.isNull("userId")){
						try{
							String userId =json.getString("userId");
							UserPrefrences.setUserId(userId);
						}catch(Exception e){}
					}
				}
			});
		}
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped if the activity is already finishing when the delay ends.
				if(!isFinishing()){
					// 首次启动先看引导页，引导页最后一页进入主页
					Class<?> next = ConfigPrefrences.isGuideShown() ? ActivityMain.class : ActivitySplashGuid.class;
					// The flag is set before leaving, so only the first launch reaches the guide.
					ConfigPrefrences.setGuideShown(true);
					startActivity(new Intent(ActivitySplash.this, next));
					finish();
				}
			}
		}, 1800);
	}

	@Override
	public void onClick(View v) {
		
	}

}

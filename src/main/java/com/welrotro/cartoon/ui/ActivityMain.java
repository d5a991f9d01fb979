/*
 * Hosts four bottom tabs, swapping each tab's fragment into one container. The back key either
 * pops the back stack or counts toward a press-twice-to-exit check. On creation it shows the home
 * tab and, when no cached update info exists, asks the server for a newer version. A newer version
 * code is stored and posted to the handler, which shows the "new" badge. The update then either
 * offers to install a matching package already in Downloads, or starts a download over Wi-Fi.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.AsyncTaskDownloadFile;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.OpenFiles;
import com.welrotro.view.BaseActivity;
import com.welrotro.view.ViewControlBtns;
import com.umeng.analytics.MobclickAgent;
import com.telnetec.ads.adview.AdTelneTecManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class ActivityMain extends BaseActivity{
	/**
	 * Set in onCreate to the newest instance; used here as the context for the exit toast, the
	 * update dialog and the installer intent.
	 */
	public static ActivityMain mContext;
	/**
	 * True during the 2000 ms window after the first back press; a second press inside that window
	 * closes the activity.
	 */
	private boolean isQuit=false;
	public RadioButton rbSend;
	public ViewControlBtns mViewControlBtns;
	private View mNewTag4;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		mContext=this;
		
		if(Common.isUseTelneTecSDK()){
			AdTelneTecManager.getInstance().init(this, "0");
		}
		MobclickAgent.openActivityDurationTrack(false);
		// Opens on the home tab, pushed to the back stack like every tab switch.
		changeFragment(new Fragment_Home_Main(), false, Fragment_Home_Main.TAG);
		
		checkUpdate();
	}

	@Override
	public void initView() {
		mViewControlBtns=(ViewControlBtns) findViewById(R.id.mViewControlBtns);
		mViewControlBtns.setHeight((int)getResources().getDimension(R.dimen.bottombar_height));
		mViewControlBtns.hide();
		rbSend=(RadioButton) findViewById(R.id.main_tab_send);
		
		mNewTag4=findViewById(R.id.main_tab4_new);
		
		((RadioGroup)findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab change builds a new fragment, but since these carry no arguments,
				// changeFragment swaps in any existing fragment with the same tag.
				if(checkedId==R.id.main_tab_home){
					changeFragment(new Fragment_Home_Main(), false, Fragment_Home_Main.TAG);
				}else if(checkedId==R.id.main_tab_message){
					changeFragment(new Fragment_Home_Mine(), false, Fragment_Home_Mine.TAG);
				}else if(checkedId==R.id.main_tab_send){
					changeFragment(new Fragment_Home_Discover(), false, Fragment_Home_Discover.TAG);
				}else if(checkedId==R.id.main_tab_my){
					changeFragment(new Fragment_Home_Setting(), false, Fragment_Home_Setting.TAG);
				}
			}
		});
	}

	@Override
	public void initData() {
		showNewTag();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press (repeat count 0) is handled and consumed, so
		// holding the key does not count as two presses.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onKeyBackBtn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final int MSG_NEWS_TAG=11;
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==MSG_NEWS_TAG) {
				showNewTag();
			}
			super.handleMessage(msg);
		};
	};
	
	private void showNewTag(){
		// The badge shows when the stored server version code is above this build's code, e.g.
		// stored 12 against 11.
		if(ConfigPrefrences.getVersionCode()>Common.thisVersionCode()){
			mNewTag4.setVisibility(View.VISIBLE);
		}else{
			mNewTag4.setVisibility(View.GONE);
		}
	}
	
	public void onKeyBackBtn() {
		//返回到第一个跳转的list层
		Fragment f1 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Main.TAG);
		Fragment f2 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Mine.TAG);
		Fragment f3 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Discover.TAG);
		Fragment f4 = getSupportFragmentManager().findFragmentByTag(Fragment_Home_Setting.TAG);
		// Pops only when the stack holds more than one entry and none of the four tab fragments is
		// visible, that is, a pushed sub-page is on top. Otherwise the press counts toward
		// exiting.
		if ( getSupportFragmentManager().getBackStackEntryCount() > 1 && 
				(f1 == null || !f1.isVisible()) && 
				(f2 == null || !f2.isVisible()) && 
				(f3 == null || !f3.isVisible()) && 
				(f4 == null || !f4.isVisible()) ) {
			getSupportFragmentManager().popBackStack();
		} else {
			doubleBackLogout();
		}
	}
	
	private void doubleBackLogout(){
		if(isQuit){
			this.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}else{
			Toast.makeText(mContext, "再点一次退出", Toast.LENGTH_SHORT).show();
			isQuit=true;

			// Clears the flag after 2000 ms so a later single press shows the toast again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isQuit=false;
				}
			}, 2000);
		}
	}
	
	public void changeFragment(Fragment f, boolean isAnim, String fragmentTag){
		// Does nothing while finishing or when the fragment is already on screen.
		if(isFinishing() || (f!=null && f.isVisible())) return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnim) {
			ft.setCustomAnimations(R.anim.slide_right_in,
					R.anim.slide_left_out, R.anim.slide_left_in,
					R.anim.slide_right_out);
		}

		// A fragment without arguments is replaced by an existing fragment with the same tag, so a
		// tab keeps its instance. A fragment with arguments is used as passed.
		if(f.getArguments()==null){
			Fragment tagF = getSupportFragmentManager().findFragmentByTag(fragmentTag);
			if (tagF != null)
				f=tagF;
		}
		
		ft.replace(R.id.tabcontent, f, fragmentTag);
		// Each switch is pushed under its tag; onKeyBackBtn relies on this count.
		ft.addToBackStack(fragmentTag);
		ft.commitAllowingStateLoss();
	}
	
	
	private boolean isSamePackageSignature(File apk){
		try{
			PackageManager pm=getPackageManager();
			// Requires the same package name and an identical signature array. An unreadable
			// archive, no signatures or any exception gives false.
			PackageInfo archive=pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed=pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive!=null && archive.signatures!=null && archive.signatures.length>0
					&& TextUtils.equals(archive.packageName, installed.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		}catch(Exception e){
			return false;
		}
	}
	
	private void checkUpdate(){
		String data=Api_Fanfei.checkUpdateFromCache();
		if(TextUtils.isEmpty(data)){//没有缓存才从网络获取下最新信息
			Api_Fanfei.checkUpdate(new ApiRequest() {
				
				@Override
				public void onResult(BeanRequest bean) {
					if(!bean.isSuccess()) return;
					try{
						JSONObject obj=(JSONObject) bean.getData();
						int versionCode=obj.getInt("versionCode");
						// Stops unless the server version is newer than this build.
						if(versionCode<=Common.thisVersionCode()) return;
						ConfigPrefrences.setVersionCode(versionCode);
						handler.sendEmptyMessage(MSG_NEWS_TAG);
						boolean isShowMain=obj.getBoolean("isShowMain");
						boolean isWifiDownload=obj.getBoolean("isWifiDownload");
						String filePath=obj.getString("filePath");
						String md5=obj.getString("md5");
						int fileSize=obj.getInt("fileSize");//B
						// The package file name is the last path segment of filePath, e.g.
						// ".../apk/app.apk" gives "app.apk", looked up in the public Downloads
						// folder.
						String fileName=filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
						File downPathFile=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						final File f=new File(downPathFile.getPath(),fileName);
						if(f.exists() && isShowMain){
							// A ready file with the wrong MD5 or signature gets no prompt and no
							// new download.
							if(!TextUtils.equals(Common.getFileMD5(f), md5) || !isSamePackageSignature(f))return;
							String versionName=obj.getString("versionName");
							String content=obj.getString("content");
							// Appends the version name and the size, with fileSize counted in
							// bytes.
							content+=("\n\n("+versionName+"，"+Common.convertSize(fileSize)+")");
							final DialogTips dialog=new DialogTips(mContext);
							dialog.setData("新版本已准备好", content, "下次吧", "安装");
							dialog.setBtnClickListener(new DialogTips.ResultDialog() {
								@Override
								public void resultOk() {
									startActivity(new OpenFiles().open(mContext, f));
								}
								@Override
								public void resultCancel() {
									dialog.dismiss();
								}
							});
							dialog.show();
						}else if(Common.isWiFiActive() && isWifiDownload){
							new AsyncTaskDownloadFile(mContext, fileName, filePath, fileSize, -1, 1).execute();
						}
					}catch(Exception e){
					}
				}
			});
		}
	}
}

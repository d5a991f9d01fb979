/*
 * Settings screen that reads and writes ConfigPrefrences for network caching and cache type, shows
 * and clears the cache size, and opens feedback, share, about and download actions. initView wires
 * the buttons to onClick and the radio group to the cache type preference. initData then pushes
 * the stored values back into those controls. The update button is shown only when a newer version
 * code is stored. installUpdate either offers to install a downloaded update whose MD5 matches or
 * starts downloading it.
 */
package com.welrotro.cartoon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.AsyncTaskDownloadFile;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.dialog.DialogAbout;
import com.welrotro.cartoon.dialog.DialogInput;
import com.welrotro.cartoon.dialog.DialogShare;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.DataCleanManager;
import com.welrotro.cartoon.util.OpenFiles;
import com.welrotro.cartoon.util.UtilToast;
import com.welrotro.view.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class Fragment_Home_Setting extends BaseFragment {

	public static final String TAG = Fragment_Home_Setting.class.getSimpleName();

	private RadioButton rbType1, rbType2, rbType3;

	private ImageButton imgBtnNetworkCache;
	private TextView tvCacheSize;
	private Button btnUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return initView(inflater, R.layout.fragment_home_setting);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	@SuppressLint("NewApi")
	public View initView(LayoutInflater inflater, int ResId) {

		View v = inflater.inflate(ResId, null);

		imgBtnNetworkCache = (ImageButton) v
				.findViewById(R.id.item_network_cache_btn);
		tvCacheSize = (TextView) v.findViewById(R.id.setting_item_size_cache);
		btnUpdate = (Button) v.findViewById(R.id.setting_item_update);

		v.findViewById(R.id.setting_item_report).setOnClickListener(this);
		v.findViewById(R.id.setting_item_share).setOnClickListener(this);
		v.findViewById(R.id.setting_item_clear_cache).setOnClickListener(this);
		v.findViewById(R.id.setting_item_download).setOnClickListener(this);
		v.findViewById(R.id.setting_item_about).setOnClickListener(this);
		btnUpdate.setOnClickListener(this);

		v.findViewById(R.id.setting_item_network_cache).setOnClickListener(
				this);
		imgBtnNetworkCache.setOnClickListener(this);

		rbType1 = (RadioButton) v.findViewById(R.id.cache_type_1);
		rbType2 = (RadioButton) v.findViewById(R.id.cache_type_2);
		rbType3 = (RadioButton) v.findViewById(R.id.cache_type_3);

		RadioGroup cacheTypeGroup = (RadioGroup) v
				.findViewById(R.id.cache_type_group);
		cacheTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// find which radio button is selected
						if (checkedId == R.id.cache_type_1) {
							// Radio buttons map to cache types 1, 2 and 3; initData uses the same
							// mapping in reverse.
							ConfigPrefrences.setCacheType(1);
						} else if (checkedId == R.id.cache_type_2) {
							ConfigPrefrences.setCacheType(2);
						} else if (checkedId == R.id.cache_type_3) {
							ConfigPrefrences.setCacheType(3);
						}
					}

				});

		return v;
	}

	@Override
	public void initData() {

		// The switch image is set from the stored flag and not from any saved view state.
		imgBtnNetworkCache
				.setImageResource(ConfigPrefrences.isCacheNetwork() ? R.drawable.swicher_open
						: R.drawable.swicher_close);

		int type = ConfigPrefrences.getCacheType();
		// Any stored type other than 2 or 3, including an unset value, checks the first button.
		if (type == 2)
			rbType2.setChecked(true);
		else if (type == 3)
			rbType3.setChecked(true);
		else
			rbType1.setChecked(true);

		// The update entry appears only when the stored version code is strictly greater than the
		// installed one.
		if (ConfigPrefrences.getVersionCode() > Common.thisVersionCode())
			btnUpdate.setVisibility(View.VISIBLE);
		else
			btnUpdate.setVisibility(View.GONE);

		getCacheSize();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.setting_item_network_cache:
		case R.id.item_network_cache_btn:
			// Each click flips the stored flag and redraws the switch to match. DownComicServer is
			// then started so the download service can act on the new setting.
			boolean isCheck = ConfigPrefrences.isCacheNetwork();
			isCheck = !isCheck;
			ConfigPrefrences.setCacheNetwork(isCheck);
			imgBtnNetworkCache
					.setImageResource(isCheck ? R.drawable.swicher_open
							: R.drawable.swicher_close);
			getActivity().startService(
					new Intent(getActivity(), DownComicServer.class));
			break;
		case R.id.setting_item_clear_cache:
			// Both the external and the internal cache folders are cleared, the same two folders
			// getCacheSize adds up.
			DataCleanManager.deleteFolderFile(getActivity().getExternalCacheDir().getPath(), false);
			DataCleanManager.deleteFolderFile(getActivity().getCacheDir().getPath(), false);		
			// The size label is blanked instead of recalculated after clearing.
			tvCacheSize.setText("");	
			UtilToast.show("已清除");
			break;
		case R.id.setting_item_share:
			DialogShare dialog = new DialogShare(getActivity());
			dialog.setShareApp();
			dialog.show();
			break;
		case R.id.setting_item_report:

			new DialogInput(getActivity(), "意见反馈", "", "", 0,
					new DialogInput.ResultEditOk() {
						@Override
						public void result(String str) {
							// Empty feedback text is dropped without sending a request.
							if (!TextUtils.isEmpty(str))
								Api_Fanfei.feedback(str, new ApiRequest() {

									@Override
									public void onResult(BeanRequest bean) {
										if (bean.isSuccess())
											UtilToast.show("感谢您的反馈");
										else
											UtilToast.show("反馈失败，请重试");
									}
								});
						}
					}).show();
			break;
		case R.id.setting_item_download:
			Intent i = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.download-portal.example/index.php?m=client&c=index&a=channel_app&id=10347"));
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
			break;
		case R.id.setting_item_about:
			new DialogAbout(getActivity()).show();
			break;
		case R.id.setting_item_update:
			installUpdate();
			break;
		}

	}

	/**
	 * 计算缓存的大小
	 */
	private void getCacheSize() {
		// If reading either folder throws, the size summed so far is kept. A total of 0 leaves the
		// label unchanged.
		long cacheSize = 0;

		try {
			cacheSize = DataCleanManager.getFolderSize(getActivity().getExternalCacheDir());
			cacheSize += DataCleanManager
					.getFolderSize(getActivity().getCacheDir());
		} catch (Exception e) {
		}

		if (cacheSize > 0)
			tvCacheSize.setText(DataCleanManager.getFormatSize(cacheSize));
	}

	/**
	 * 安装已下载的新版本，未下载时开始下载
	 */
	private void installUpdate() {
		// Works only from the cached update response; with no cache, nothing happens.
		String cache = Api_Fanfei.checkUpdateFromCache();
		if (!TextUtils.isEmpty(cache)) {
			try {
				JSONObject json = new JSONObject(cache);

				JSONObject obj = json.getJSONObject("obj");
				String filePath = obj.getString("filePath");
				String md5 = obj.getString("md5");
				int fileSize = obj.getInt("fileSize");
				// The file name is the text after the last slash: "a/b/app.apk" gives "app.apk",
				// and a path with no slash keeps the whole string because lastIndexOf returns -1.
				final String fileName = filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.length());

				File downPathFile = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				final File f = new File(downPathFile.getPath(), fileName);
				// A partial or corrupt file is deleted, so it is downloaded again below.
				if (f.exists() && !TextUtils.equals(Common.getFileMD5(f), md5))
					f.delete();

				// By this point any existing file has already passed the MD5 check above, so the
				// install dialog is shown for it.
				if (f.exists()) {
					String fileMD5 = Common.getFileMD5(f);

					if (TextUtils.equals(fileMD5, md5)) {
						String versionName = obj.getString("versionName");
						String content = obj.getString("content");
						String msg = content + "\n\n(" + versionName + "，"
								+ Common.convertSize(fileSize) + ")";
						final DialogTips dialog = new DialogTips(getActivity());
						dialog.setData("新版本已准备好", msg, "下次吧", "安装");
						dialog.setBtnClickListener(new DialogTips.ResultDialog() {

							@Override
							public void resultOk() {
								// Installing is handed to the intent that OpenFiles builds for the
								// file.
								startActivity(new OpenFiles().open(
										getActivity(), f));
							}

							@Override
							public void resultCancel() {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else {
					// 文件不存在时开始下载
					new AsyncTaskDownloadFile(getActivity(), fileName, filePath, fileSize,
							-1, 1).execute();
				}

			} catch (Exception e) {
			}
		}
	}
}

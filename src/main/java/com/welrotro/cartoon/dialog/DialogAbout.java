/*
 * Fills a DialogTips with the app name and the version. Both button callbacks only dismiss the
 * dialog.
 */
package com.welrotro.cartoon.dialog;

import android.content.Context;
import android.content.pm.PackageManager;

import com.icartoons.dxb.wdqk.R;

/**
 * 关于：应用名称和版本号
 */
public class DialogAbout extends DialogTips {

	public DialogAbout(Context mContext) {
		super(mContext);
		String version = "";
		try {
			version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		setData("关于", mContext.getString(R.string.app_name) + " v" + version, null, "确定");
		setBtnClickListener(new ResultDialog() {
			@Override
			public void resultCancel() {
				dismiss();
			}

			@Override
			public void resultOk() {
				dismiss();
			}
		});
	}
}

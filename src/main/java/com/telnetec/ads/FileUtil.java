/*
 * Small file helpers: an existence check, deletion of regular files only, and the SDK cache
 * directory path under the app's data directory.
 */
package com.telnetec.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class FileUtil
{
	/**
	 * @param absFilePath
	 *            - 绝对路径
	 * @return 是否存在该文件
	 */
	public static boolean fileExists(String absFilePath)
	{
		return new File(absFilePath).exists();
	}

	public static boolean deleteFile(String absFilePath)
	{
		File file = new File(absFilePath);

		// Directories and missing paths return false and nothing is deleted.
		if(file.isFile() && file.exists()){
			return file.delete();
		}else{
			return false;
		}
	}

	/**
	 * @param context
	 * @return 获得SDK缓存目录
	 */
	public static String getCacheDirPath(Context context)
	{
		if (context == null)
		{
			return "";
		}

		ApplicationInfo info = context.getApplicationInfo();
		// getAbsolutePath drops the trailing slash, and the directory is not created here.
		String cachePath = new File(info.dataDir + "/com.wy.core.ad/")
				.getAbsolutePath();
		return cachePath;
	}
}

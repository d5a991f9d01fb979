/*
 * Downloads url on a background thread into a ".temp" file in the public Downloads folder. It then
 * renames that file over fileName and shows a toast with the outcome on the main thread. A
 * relative url is prefixed with the server address.
 */
package com.welrotro.cartoon.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.welrotro.cartoon.util.UtilToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件(新版本安装包)到公共下载目录下的 fileName
 */
public class AsyncTaskDownloadFile extends AsyncTask<Void, Void, Boolean> {

	private final String fileName;
	private final String url;

	/**
	 * @param fileSize 字节(由调用者比对MD5，这里不用)
	 * @param notifyId 通知id(-1 无)
	 * @param type 文件类型(1 安装包)
	 */
	public AsyncTaskDownloadFile(Context context, String fileName, String url, int fileSize, int notifyId, int type) {
		this.fileName = fileName;
		// Example: "apk/a.apk" becomes server_url + "apk/a.apk"; a url starting with "http" is
		// kept as given.
		this.url = url.startsWith("http") ? url : ApiPublic.getServerUrl() + url;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Both the temp file and the final file live in this folder, so the rename never crosses
		// directories.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		File file = new File(dir, fileName);
		File temp = new File(dir, fileName + ".temp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// The old file is deleted first so the rename can take its place. The task's result is
			// whether the rename succeeded.
			file.delete();
			return temp.renameTo(file);
		} catch (Exception e) {
			// Any failure, including a connect timeout after 15 s, removes the partial temp file
			// and reports false.
			temp.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		UtilToast.show(ok ? "新版本下载完成" : "新版本下载失败");
	}
}

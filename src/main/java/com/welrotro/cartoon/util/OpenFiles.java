/*
 * Builds, but does not start, a view intent for a file, typed by its extension so the system can
 * pick an installer or a viewer.
 */
package com.welrotro.cartoon.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按扩展名打开文件(apk 为安装)
 */
public class OpenFiles {

	public Intent open(Context context, File file) {
		String name = file.getName();
		// A name without a dot gives lastIndexOf -1, so the whole name is treated as the
		// extension.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type;
		if ("apk".equals(ext)) {
			type = "application/vnd.android.package-archive";
		} else {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}

/*
 * Shows a toast through the application context, ignoring null or empty text.
 */
package com.welrotro.cartoon.util;

import android.text.TextUtils;
import android.widget.Toast;

public class UtilToast {

	public static void show(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Text of up to 8 characters gets the short duration; 9 or more gets the long one.
			if (text.length() <= 8) {
				Toast.makeText(SoftApplication.getContext(), text, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SoftApplication.getContext(), text, Toast.LENGTH_LONG).show();
			}
		}
	}

}

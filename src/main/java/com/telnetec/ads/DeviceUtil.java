/*
 * Reports device state: whether external storage is mounted, and the android_id setting.
 */
package com.telnetec.ads;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

public class DeviceUtil
{

	public static boolean isSdCardMounted()
	{
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static String getAndroidId(Context context)
	{
		String androidId = "";

		try
		{
			// When the lookup throws, the empty default is returned; a null from the settings
			// lookup is passed through.
			androidId = Settings.System.getString(context.getContentResolver(),
					"android_id");
		}
		catch (Throwable e)
		{
		}

		return androidId;
	}
}

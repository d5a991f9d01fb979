/*
 * Reads the device and subscriber ids from the telephony service.
 */
package com.telnetec.ads;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo
{
	public static String getDeviceId(Context context)
	{
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// A missing telephony service gives an empty string; otherwise the manager's own result,
		// which may be null.
		return (tel != null ? tel.getDeviceId() : "");
	}

	public static String getSubscriberId(Context context)
	{
		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return (tel != null ? tel.getSubscriberId() : "");
	}
}

package com.telnetec.ads;

public final class AdConfig2
{
	public static String configFileName = "config.ini";
	public static String defaultValue = "0";

	public static String getSettingA()
	{
		return AdsCipher.decryptV2("");
	}

	public static String getSettingB()
	{
	    return AdsCipher.decryptV2("");
	}

	public static String getSettingC()
	{
		return AdsCipher.decryptV2("");
	}

	public static String getSettingD()
	{
		return AdsCipher.decryptV2("");
	}

	public static String getSettingE()
	{
		return AdsCipher.decryptV2("");
	}

	public static String getSettingF()
	{
		return AdsCipher.decryptV2("");
	}

	public static String getSettingG()
	{
		return AdsCipher.decryptV2("");
	}

	/**
	 * The platform URLs come from the SDK's settings file (PropertyStore); "" when unset, and a
	 * request to "" is never sent (AdUtil.sendRequest fails it as a bad URL).
	 */
	public static String getPlatformAdsInfoUrl()
	{
		String url = PropertyStore.readProperty("platformAdsInfoUrl");
		return url == null ? "" : url;
	}

	public static String getReportStatisDataUrl()
	{
		String url = PropertyStore.readProperty("reportStatisDataUrl");
		return url == null ? "" : url;
	}
}

/*
 * Holds one ad slot's settings from the server reply, plus per-ad-type counters that getAdStat
 * creates on demand, keyed by the type's decimal string. reset empties both, so a cleared slot has
 * no ids, platformType -1 and no counters.
 */
package com.telnetec.ads;

import java.util.HashMap;

public final class AdConfig {

	public String requestId = null;
	public int platformType = -1;
	public String platformId = null;
	public String bannerAdId = null;
	public String interstitialAdId = null;
	
	private HashMap adStats = null;
	
	public AdConfig() {
		this.adStats = new HashMap();
	}
	
	public final void reset() {
		this.requestId = null;
		this.platformType = -1;
		this.platformId = null;
		this.bannerAdId = null;
		this.interstitialAdId = null;
		
		// Counters are zeroed before the map is cleared, so a counter a caller still holds also
		// reads zero.
		for(Object stat : this.adStats.values()) {
			AdStatCounter asc = (AdStatCounter)stat;
			if(asc != null)
				asc.reset();
		}
		// A reset counter has adType -1, so getAdStat makes new ones, of the asked type, from here on.
		this.adStats.clear();
	}
	
	/**
	 * Never returns null: an unknown type, e.g. 3, gets a fresh counter stored under the key "3".
	 */
	public final AdStatCounter getAdStat(int adType) {
		AdStatCounter asc = (AdStatCounter)adStats.get(String.valueOf(adType));
		
		if(asc == null) {
			asc = new AdStatCounter();
			asc.adType = adType;
			adStats.put(String.valueOf(adType), asc);
		}
		
		return asc;
	}
}

/*
 * Keeps a single ad slot configuration in a lazily created singleton, and saves statistics
 * counters to the ad database under that slot's request id and platform type.
 */
package com.telnetec.ads;

public final class AdSlotManager {
	
	private static AdSlotManager instance;
	private AdConfig slot;
	
	public static AdSlotManager getInstance() {
		if(AdSlotManager.instance == null)
			AdSlotManager.instance = new AdSlotManager();
		return AdSlotManager.instance;
	}
	
	public final AdConfig getSlot(int id) {
		// Returns the slot only when one exists and its platformType equals id; this never creates
		// a slot, which is ensureSlot's job.
		return (slot == null) || (slot.platformType != id) ? null : slot;
	}
	
	public final AdConfig ensureSlot() {
		if(slot == null)
			slot = new AdConfig();
		return slot;
	}
	
	public void countStat(AdStatCounter stat, int requestCount, int showCount, int clickCount) {
        if (stat != null) {
            stat.add(requestCount, showCount, clickCount);
            AdSlotManager.getInstance().saveStat(stat);
        }
    }
	
	private void saveStat(AdStatCounter stat) {
		if(stat != null) {
			// Counts are cleared only after insertRecord reports success, so an absent slot or a
			// failed write keeps them for a later attempt.
			if(slot != null && AdDatabase.getInstance().insertRecord(slot.requestId, String.valueOf(slot.platformType), String.valueOf(stat.adType), stat.requestCount, stat.showCount, stat.clickCount, 0, 0, 0))
				stat.clearCounts();
		}
	}
	
}

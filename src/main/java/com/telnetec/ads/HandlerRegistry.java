/*
 * Maps an integer id, stored under its string form, to a HandlerList, and removes handlers from
 * those lists by identity.
 */
package com.telnetec.ads;

import android.os.Handler;

import java.util.HashMap;

public final class HandlerRegistry {

	private static HandlerRegistry instance;
	
	private HashMap handlerLists; 
	
	public HandlerRegistry() { 
		handlerLists = new HashMap(); 
	}
	
	public static HandlerRegistry getInstance() {
		if(instance == null)
			instance = new HandlerRegistry();
		return instance;
	}
	
	private HandlerList getList(int id) {
		// Keys are decimal strings, so id 7 looks up "7"; an id with no entry gives null.
		return (HandlerList) handlerLists.get(String.valueOf(id));
	}
	
	public final void removeHandler(int id, Handler h) {
		int i = 0;
		// Ids of zero or less are ignored, and every entry that is the same object as h is
		// removed.
		if(id > 0) { 
			HandlerList hl = getList(id);
			if(hl != null)
				for(i = 0; i < hl.handlers.size(); i++) {
					Handler currentHandler = (Handler)hl.handlers.get(i);
					if(currentHandler == h) {
						hl.handlers.remove(currentHandler);
						// the next entry now stands at i, and the loop's i++ brings it back there
						i--; 
					}
				}
		}
	}
	
}

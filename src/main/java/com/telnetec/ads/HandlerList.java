/*
 * Holds an untyped list of handlers that HandlerRegistry reads directly.
 */
package com.telnetec.ads;

import java.util.ArrayList;

public final class HandlerList { 

	ArrayList handlers; 
	
	public HandlerList() { 
		handlers = new ArrayList(); 
	}
	
}

/*
 * Running request, show and click totals for one ad type; reset also sets the type to -1, while
 * clearCounts keeps it.
 */
package com.telnetec.ads;

public final class AdStatCounter
{
  public int adType = -1;
  public int requestCount = 0;
  public int showCount = 0;
  public int clickCount = 0;
  
  public final void reset()
  { 
    this.adType = -1;
    
    clearCounts();
  }
  
  public final void clearCounts()
  {
    this.requestCount = 0;
    this.showCount = 0;
    this.clickCount = 0;
  }
  
  /**
   * Adds the deltas; int sums wrap past Integer.MAX_VALUE.
   */
  public final void add(int requestCount, int showCount, int clickCount)
  {
    this.requestCount += requestCount;
    this.showCount += showCount;
    this.clickCount += clickCount;
    
  }
}

/*
 * Read-only list of AdItem values over a Vector; this class has no method that adds items, so a
 * new list has size 0.
 */
package com.telnetec.ads;

import java.util.Vector;

public class AdItemList
{
  private Vector items = new Vector();

  public final int size()
  {
    return this.items.size();
  }
  
  public final AdItem get(int index)
  {
    return (AdItem)this.items.get(index);
  }
}

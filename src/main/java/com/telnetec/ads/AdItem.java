package com.telnetec.ads;

/**
 * Has no members; the static block only reads the class name.
 */
public class AdItem
{
  static {
	  AdItem.class.getSimpleName();
  }
}

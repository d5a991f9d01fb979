package com.telnetec.ads;

/**
 * Has no members.
 */
public class AdItem
{
}

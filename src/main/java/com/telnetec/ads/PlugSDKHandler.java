package com.telnetec.ads;

import android.os.Handler;

import com.telnetec.ads.adplug.AdPlugSDKView;

/**
 * The handler an AdPlugSDKView keeps for plug-in SDK messages; it is bound to the Looper of the
 * thread that builds the view.
 */
public final class PlugSDKHandler extends Handler
{
  private AdPlugSDKView owner;
  
  public PlugSDKHandler(AdPlugSDKView view)
  {
    this.owner = view;
  }
}

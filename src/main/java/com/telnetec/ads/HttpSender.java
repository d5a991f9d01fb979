/*
 * Starts one thread per send; replies come back through the handler to onResponse, which
 * subclasses override.
 */
package com.telnetec.ads;

import android.os.Handler;

public class HttpSender
{
  /**
   * The no-argument Handler binds to the looper of the thread that creates this sender, so
   * onResponse runs on that thread.
   */
  Handler handler = new HttpResponseHandler(this);
  
  public final void send(HttpRequest request, HttpMessage response)
  {
    new HttpRequestThread(this, request, response).start();
  }
  
  public void onResponse(HttpMessage msg) {}
}

/*
 * Runs one request off the calling thread through AdUtil.sendRequest, then posts the response to
 * the sender's handler.
 */
package com.telnetec.ads;

import android.os.Message;

final class HttpRequestThread extends Thread
{
  private HttpSender owner;
  private HttpRequest request;
  private HttpMessage response;
  
  public HttpRequestThread(HttpSender httpMgr, HttpRequest request, HttpMessage response) {
    this.owner = httpMgr;
    this.request = request;
    this.response = response;
  }
  
  @Override
  public final void run()
  {
    try
    {
      AdUtil.sendRequest(this.request, this.response);
    }
    catch (Exception e) {}
    Message message = new Message();
    message.obj = this.response;
    this.owner.handler.sendMessage(message);
    
    this.request = null;
    this.response = null;
  }
}

package com.telnetec.ads;

import android.os.Handler;
import android.os.Message;

final class HttpResponseHandler extends Handler
{
  private HttpSender owner;
  
  HttpResponseHandler(HttpSender httpMgr)
  {
    this.owner = httpMgr;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    
    // Every message reaches the owner whatever its what value is.
    this.owner.onResponse((HttpMessage)message.obj);
  }
}

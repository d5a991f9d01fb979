/*
 * A request's outcome: state 0 means success and any other value an error, body holds the reply,
 * and data carries caller context back to the reply handler.
 */
package com.telnetec.ads;

public final class HttpMessage
{
  private int state = 0;
  public HttpResponseBody body;
  private Object data = null;
  
  public final boolean isOk()
  {
    return this.state == 0;
  }
  
  public final boolean isError()
  {
    return !isOk();
  }
  
  public final void setState(int state)
  {
    this.state = state;
  }
  
  public final Object getData()
  {
    return this.data;
  }
  
  public final void setData(Object data)
  {
    this.data = data;
  }
}

package com.telnetec.ads;

/**
 * Request settings. The defaults are GET, a 30-second timeout, maxBytes -1 and an empty body.
 */
public final class HttpRequest
{
  public String url = "";
  public String method = "GET";
  public long maxBytes = -1L;
  public int timeoutSeconds = 30;
  public byte[] body = new byte[0];
  public AdItemList params = new AdItemList();
}

/*
 * Collects reply bytes: open sets the content encoding and a new buffer, write appends to it, and
 * getBodyString decodes it; open must come before the other two.
 */
package com.telnetec.ads;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public final class HttpResponseBody
{
  private String contentEncoding = "";
  private ByteArrayOutputStream buffer = null;
  
  public final String getBodyString()
  {
    String s = "";
    // An empty encoding gives the raw bytes as text; "gzip" in any case is unzipped, giving "" on
    // failure; any other encoding, e.g. "deflate", gives "".
    if (!TextUtils.isEmpty(this.contentEncoding)) {
      if (this.contentEncoding.equalsIgnoreCase("gzip")) {
        try
        {
          s = GzipUtil.gunzip(this.buffer.toByteArray());
        }
        catch (Exception e)
        {
          s = "";
        }
      }
    } else {
      s = this.buffer.toString();
    }
    
    return s;
  }
  
  public final boolean open(String contentEncoding)
  {
    this.contentEncoding = contentEncoding;
    this.buffer = new ByteArrayOutputStream();
    return true;
  }
  
  public final int write(byte[] buf, int len)
  {
    this.buffer.write(buf, 0, len);
    return len;
  }
}

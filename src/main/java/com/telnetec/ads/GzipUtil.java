package com.telnetec.ads;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil
{
  /**
   * Unzips in 32-byte chunks and decodes the whole text at once with the platform default charset.
   * Input that is not gzip throws IOException from the constructor.
   */
  public static String gunzip(byte[] bytes)
    throws IOException
  {
    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    GZIPInputStream gis = new GZIPInputStream(bis, 32);
    
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] chunk = new byte[32];
    for (int i = -1; (i = gis.read(chunk)) != -1;) {
      buf.write(chunk, 0, i);
    }
    
    gis.close();
    bis.close();
    
    return buf.toString();
  }
}

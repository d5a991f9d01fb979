package com.telnetec.ads;

import android.util.Base64;

/**
 * Converts between plain text and Base64 ciphertext through AdUtil. The Base64 flag is NO_WRAP,
 * so the text has no line breaks.
 */
public class AdsCipher
{
  // Placeholder for the 16-byte key
  private static final byte[] keyV1 = new byte[16];
  // Placeholder for the 16-byte key
  private static final byte[] keyV2 = new byte[16];
  
  /**
   * Returns null if encryption throws. The plain text is encoded with the platform default
   * charset.
   */
  public static String encrypt(String plainText)
  {
    String cipherText = null;
    try {
      byte[] encrypted = AdUtil.encrypt(plainText.getBytes(), keyV1);
      cipherText = new String(Base64.encode(encrypted, Base64.NO_WRAP));
    }
    catch (Throwable e)
    {
    }
    
    return cipherText;
  }
  
  /**
   * Returns null on bad Base64 or on a decryption failure.
   */
  public static String decrypt(String cipherText)
  {
    String plainText = null;
    try {
      byte[] b = Base64.decode(cipherText, Base64.NO_WRAP);
      byte[] clearText = AdUtil.decrypt(b, keyV1);
      plainText = new String(clearText);
    }
    catch (Throwable e)
    {
    }
    return plainText;
  }
  
  /**
   * Same as decrypt, but with keyV2.
   */
  public static String decryptV2(String cipherText)
  {
    String plainText = null;
    try {
      byte[] b = Base64.decode(cipherText, Base64.NO_WRAP);
      byte[] clearText = AdUtil.decrypt(b, keyV2);
      plainText = new String(clearText);
    }
    catch (Throwable e)
    {
    }
    return plainText;
  }
}

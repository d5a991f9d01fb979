package com.telnetec.ads;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class AdUtil {


	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isValid(String str) { 
		return str != null && !"".equals(str) && !"null".equals(str); 
	}

	public static String getAndroidId(Context context) {
		try {
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
			return isNullOrBlank(androidId) ? "" : androidId;
		} catch (Throwable ex) {
			// fall back to an empty id
		}
		return "";		
	}
	
	public static boolean isNullOrEmpty(String value) 
	{
		return value == null || "".equals(value);
	}
	
	/**
	 * Sends the request and stores the resulting state in the message.
	 * @param request the request to send
	 * @param message receives the response body and state
	 */
	public static HttpMessage sendRequest(HttpRequest request, HttpMessage message) {
		
		// State codes written to message: 0 for success or HEAD, 16 for no input stream, -4 when
		// the body accepts fewer bytes than were read, -3 for a malformed URL, -2 for an I/O
		// error, otherwise the HTTP status.
		HttpURLConnection con = null;
        OutputStream os = null;
        InputStream is = null;
        long downloadedBytes = 0;
        // A positive maxBytes caps the number of bytes read; zero or negative means no cap.
        long expectedBytes = request.maxBytes > 0 ? request.maxBytes : Long.MAX_VALUE;

        try {
            URL url = new URL(request.url);
			con = (HttpURLConnection) url.openConnection();
            // Seconds are converted to milliseconds; a value of 0 leaves both timeouts infinite.
            con.setConnectTimeout(request.timeoutSeconds * 1000);
            con.setReadTimeout(request.timeoutSeconds * 1000);
            con.setRequestMethod(request.method);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            // Set any request header
            if (request.params != null && request.params.size() != 0) {
                for (int j = 0; j < request.params.size(); j++) {
                	request.params.get(j);
	                con.setRequestProperty(null, null);
                }
            }
	        // send the request head
	        con.connect();
	        // send the request body
	        os = con.getOutputStream();
	        if (request.body != null && request.body.length != 0) {
	        	os.write(request.body);
	        }
	        os.flush();
	        is = con.getInputStream();
	        if(is == null) {
	        	message.setState(16);
	        	return message;
	        }
	        if(request.method.equalsIgnoreCase("HEAD")) {
	        	message.setState(0);
	        	return message;
	        }
        	// The input stream is opened first, so an error status usually arrives as an
        	// IOException (state -2) rather than through this check.
        	int responseCode = con.getResponseCode();
            // A 206 response records the content encoding but skips the read loop, and still ends
            // with state 0.
            if(responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
            	if(message.body != null) {
            		String head = con.getHeaderField("Content-Encoding");
            		message.body.open(head);
            	}
	            if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
	    		    byte[] b = new byte[4096];
	    		    int r_len = 0;
	    		    // read returns -1 at end of stream, which ends the loop; a short write into
	    		    // message.body stops with -4.
	    		    while((r_len = is.read(b)) > 0) {
	    		    	if(message.body != null) {
	    		    		if(message.body.write(b, r_len)!= r_len) {
	    		    			message.setState(-4);
	    		    			return message;
	    		    		}
	    		    	}
	    		    	downloadedBytes += r_len;
	    		    	// The check comes after the write, so the body can exceed the cap by up to
	    		    	// one buffer. For example, a cap of 5000 with full 4096-byte reads stores
	    		    	// 8192 bytes.
	    		    	if(downloadedBytes >= expectedBytes) {
	    		    		break;
	    		    	}
	    		    }
	            }
            } else {
            	message.setState(responseCode);
            	return message;
            }
            message.setState(0);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        	message.setState(-3);
        } catch (IOException e) {
        	e.printStackTrace(); 
        	message.setState(-2);
        } finally {
            // clean
            if (os != null) {
                // Each resource is closed in its own try, so one failure does not skip the others.
                try {
                    os.close ();
                } catch (IOException ex) {
                }
            }
            if (is != null) {
                try {
                    is.close ();
                } catch (IOException e) {
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                }
            }
		}
        return message;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	// Block TEA cipher
	////////////////////////////////////////////////////////////////////////////
	

	public static byte[] encrypt(byte[] v, byte[] k) 
	{
		// Empty input comes back as the same array, unencrypted.
		if(v.length == 0)
			return v;
		// The byte count is appended as an extra int, so non-empty input always gives at least two
		// ints and the cipher runs. For example, 5 bytes become 2 data ints plus the count, which
		// is 3 ints or 12 output bytes.
		int[] iv = bytesToInts(v, true);
		// The key is packed without a count. Only its first four ints are read, and a shorter key
		// is padded with zeros.
		int[] ik = bytesToInts(k, false);
		return intsToBytes(xteaEncrypt(iv, ik), false);
	}
	
	/**
	 * The first context passed to getInstance is kept; later calls ignore their argument.
	 */
	static private AdUtil instance = null;
	private Context context;
	public String appId;

	private Boolean initialized = false;
	/**
	 * Keeps the emulator id until initialize replaces it.
	 */
	public String deviceId = AdRequest.DEVICE_ID_EMULATOR;
	
	public static AdUtil getInstance(Context context) 
	{
        if (instance == null) {
        	instance = new AdUtil(context);
        } 
        return instance;
	}
	
    private AdUtil(Context context) {
    	this.context = context;
    }
	
	/**
	 * appId must be set before the first call. initialized is set only after both calls return, so
	 * later calls do nothing.
	 */
	public final void initialize() {
    	if (!initialized) {
    		deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    		MobileAds.initialize(context, appId);
    		initialized = true;
    	}
    }
	
	public static byte[] decrypt(byte[] v, byte[] k) 
	{
		if (v.length == 0)
			return v;
		// The last decrypted int holds the original byte count, which trims the padding; a negative
		// count or one larger than the data before it makes this return null.
		int[] iv = bytesToInts(v, false);
		int[] ik = bytesToInts(k, false);
		return intsToBytes(xteaDecrypt(iv, ik), true);
	}
	
	/**
	 * Encipher the contents of <code>v</code> in place using the 128 bit key <code>k</code>.
	 * @param v a 32 bit integer array.
	 * @param k a 128 bit encryption key; shorter keys are zero-padded.
	 * @return enciphered <code>v</code>.
	 * @see #xteaDecrypt(int[], int[])
	 */
	static private int[] xteaEncrypt(int[] v, int[] k)
	{
		// Fewer than two ints are returned unchanged.
		int n = v.length - 1;
		if (n < 1) 
			return v;
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		int z = v[n], y = v[0], sum = 0, e;
		// There are 6 + 52 / ints rounds: 3 ints give 6 + 17 = 23 rounds, and 2 ints give 32.
		for (int q = 6+52/(n+1); q-- > 0;) {
			// 0x61C88647 is 1640531527, so each round adds -1640531527; xteaDecrypt starts from
			// rounds times that value and steps back to zero.
			sum -= 0x61C88647;
			// e and p & 3 only select key indexes 0 to 3.
			e = sum >>> 2 & 3;
			int p;
			for (p = 0; p < n; p++) {
				y = v[p + 1];
				v[p] += (z ^ k[p & 3 ^ e]) + (y ^ sum)
					^(z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
				z = v[p];
			}
			// The last int is mixed with v[0], which closes the array into a ring.
			y = v[0];
			z = v[n] += (z ^ k[p & 3 ^ e]) + (y ^ sum)
				^(z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
		}
		return v;
	}

	/**
	 * Decipher the contents of <code>v</code> in place using the 128 bit key <code>k</code>.
	 * @param v a 32 bit integer array.
	 * @param k a 128 bit encryption key; shorter keys are zero-padded.
	 * @return deciphered <code>v</code>.
	 * @see #xteaEncrypt(int[], int[])
	 */
	static private int[] xteaDecrypt(int[] v, int[] k)
	{
		int n = v.length - 1;
		
		if (n < 1) 
			return v;
		if (k.length < 4) {
			int[] key = new int[4];
			System.arraycopy(k, 0, key, 0, k.length);
			k = key;
		}
		int z = v[n], y = v[0], sum = 0, e;
		
		// Int overflow wraps here just as the additions do in xteaEncrypt, so this equals the
		// final encryption sum.
		sum = (6 + 52/(n + 1)) * -1640531527;
		
		while (sum != 0) {
			e = sum >>> 2 & 3;
			int p;
			// Words are undone in reverse order, from v[n] down to v[1], and then v[0] using the
			// wrapped v[n].
			for (p = n; p > 0; p--) {
				z = v[p - 1];
				y = (v[p] -= (y ^ sum) + (z ^ k[p & 3 ^ e]) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
			}
			
			z = v[n];
			y = v[0] -= (z ^ k[p & 3 ^ e]) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4);
			sum -= -1640531527;
		}
		return v;
	}

	/**
	 * Convert byte array to int array
	 * @param data byte array
	 * @param includeLength true, if length of data is included at last int space
	 * @return int array
	 */
	private static int[] bytesToInts(byte[] data, boolean includeLength)
	{
		int[] result;
		int i, n;
		int len = data.length;
		// Rounds up to whole ints: 5 bytes need 2 ints, and 8 bytes also need 2.
		if ((len & 3) == 0) {
			n = len >>> 2;
		} else {
			n = (len >>> 2) + 1;
		}
		if (includeLength) {
			result = new int[n + 1];
			result[n] = len;
		} else {
			result = new int[n];
		}
		for (i = 0; i < len; i++) {
			// Bytes are stored little-endian, with byte i in int i/4 at bit 8*(i%4). The 0xff mask
			// keeps a negative byte from setting higher bits.
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	/**
	 * Convert int array to byte array
	 * @param data int array
	 * @param includeLength true, if length is included at last int space
	 * @return byte array, or null if the stored length is negative or too large
	 */
	private static byte[] intsToBytes(int[] data, boolean includeLength)
	{
		byte[] result;
		int n = data.length << 2;
		if (includeLength) {
			// The last int is the byte count to keep, out of the ints before it.
			int m = data[data.length - 1];
			if (m < 0 || m > n - 4) {
				return null;
			} else {
				n = m;
			}
		}
		result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte)(data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}

}

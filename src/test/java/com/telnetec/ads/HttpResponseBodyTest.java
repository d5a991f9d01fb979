/*
 * Checks that HttpResponseBody decodes a body according to the encoding given to open. Gzip bytes
 * are unzipped to text, an empty encoding returns plain text unchanged, and "gzip" declared over
 * plain bytes yields an empty string.
 */
package com.telnetec.ads;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseBodyTest {

    /**
     * Opens the body with the encoding, writes the whole array in a single write, and reads the
     * result back as a string.
     */
    private static String read(String encoding, byte[] data) {
        HttpResponseBody body = new HttpResponseBody();
        body.open(encoding);
        body.write(data, data.length);
        return body.getBodyString();
    }

    @Test
    public void gzipBodyIsUnzippedAndPlainBodyComesAsItCame() throws Exception {
        // three-byte characters, so some fall across the unzipping's chunk boundaries
        String text = "{\"rs\":0,\"content\":\"" + new String(new char[100]).replace('\0', '漫') + "\"}";
        // The text is 100 copies of a character that takes three bytes in UTF-8, inside a JSON
        // wrapper.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(zipped);
        gz.write(text.getBytes("UTF-8"));
        gz.close();

        assertEquals(text, read("gzip", zipped.toByteArray()));
        assertEquals(text, read("", text.getBytes("UTF-8")));
        assertEquals("", read("gzip", text.getBytes("UTF-8")));
    }
}

/*
 * Stand-in for the ad platform the SDK (com.telnetec.ads) talks to: a small HTTP server on
 * 127.0.0.1, not the platform's code. POST /info answers the platform-info request with the
 * configuration in its data file (platform.properties beside this file), encrypted and
 * Base64-coded through the SDK's own AdsCipher; POST /report and /upload answer 200. It keeps
 * every request body it received, decrypted. Other paths get 404. A caller points the SDK at it
 * through PropertyStore ("platformAdsInfoUrl", "reportStatisDataUrl"; see AdConfig2).
 */
package adplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telnetec.ads.AdsCipher;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdPlatform {

    /** The configuration it answers with, as read from the data file; a caller may change it. */
    public final Properties config = new Properties();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private HttpServer server;

    public AdPlatform(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8")) {
            config.load(in);
        }
    }

    /** Starts serving on a free port of 127.0.0.1 and returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/info", ex -> answer(ex, true));
        server.createContext("/report", ex -> answer(ex, false));
        server.createContext("/upload", ex -> answer(ex, false));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decrypted bodies received on path, oldest first. */
    public List<String> received(String path) {
        return received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    private void answer(HttpExchange ex, boolean info) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            received(ex.getHttpContext().getPath()).add(AdsCipher.decrypt(body.toString("UTF-8")));
            byte[] reply = info ? AdsCipher.encrypt(configuration()).getBytes("UTF-8") : new byte[0];
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            if (reply.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply);
                }
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** {"in":..,"id":..,"p":"{\"pt\":..,\"pid\":..,\"at\":..,\"aid\":..}"}, leaving out unset keys. */
    private String configuration() throws Exception {
        JSONObject p = new JSONObject();
        for (String key : new String[] {"pt", "pid", "at", "aid"}) {
            String value = config.getProperty(key);
            if (value != null) {
                p.put(key, key.equals("pt") || key.equals("at") ? Integer.valueOf(value) : value);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("in", Integer.parseInt(config.getProperty("in", "0")));
        reply.put("id", config.getProperty("id"));
        reply.put("p", p.toString());
        return reply.toString();
    }
}

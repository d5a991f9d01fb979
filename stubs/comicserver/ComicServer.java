/*
 * Comic server replacement: a small HTTP server on 127.0.0.1 that stands in for the app's own
 * server (the api package: Api_Fanfei, Api_iCarton, ApiPublic image and share addresses). It works
 * from the data file comicserver.json beside it (comics, categories, banners, discover channels,
 * the update record) and the state it keeps in memory: the user ids it hands out, the orders
 * createOrder makes (never paid: the payment stand-ins answer unpaid), feedback and ad clicks.
 * Covers, banners and pages are solid-colour PNGs drawn when first asked for.
 * Every answer is {"success":bool,"code":int,"msg":str,"obj":{...}} plus "page" for paged lists.
 * Start alone: java -cp <classes and gson> comicserver.ComicServer [port] (default 18760).
 */
package comicserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ComicServer {

    public static final int DEFAULT_PORT = 18760;
    private static final Map<Integer, ComicServer> running = new HashMap<>();

    private final JsonObject data;
    private final String base;
    private final int pageSize;
    private final Map<String, JsonObject> comics = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final byte[] updateFile;
    private HttpServer http;

    // state
    private final Map<String, String> users = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> adClicks = new ArrayList<>();

    private ComicServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        InputStream in = ComicServer.class.getResourceAsStream("/comicserver/comicserver.json");
        if (in == null) {
            throw new IOException("comicserver.json is not on the class path");
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
        pageSize = data.get("pageSize").getAsInt();
        for (JsonElement e : data.getAsJsonArray("comics")) {
            comics.put(e.getAsJsonObject().get("dx_id").getAsString(), e.getAsJsonObject());
        }
        JsonObject up = data.getAsJsonObject("update");
        updateFile = ("update " + up.get("versionName").getAsString() + "\n" + up.get("content").getAsString())
                .getBytes(StandardCharsets.UTF_8);
    }

    /** Starts the server on 127.0.0.1:port, or returns the one this process already runs there. */
    public static synchronized ComicServer start(int port) throws IOException {
        ComicServer s = running.get(port);
        if (s != null) {
            return s;
        }
        System.setProperty("java.awt.headless", "true");
        s = new ComicServer(port);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            throw new IOException("port " + port + " is in use", e);
        }
        final ComicServer server = s;
        s.http.createContext("/", ex -> server.handle(ex));
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "comicserver");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        running.put(port, s);
        return s;
    }

    /** Stops the server and forgets its state. */
    public void stop() {
        synchronized (ComicServer.class) {
            running.values().remove(this);
        }
        http.stop(0);
    }

    /** The ad clicks the app has reported. */
    public synchronized List<JsonObject> adClicks() {
        return new ArrayList<>(adClicks);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Comic server on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("img/")) {
                byte[] png = image(path.substring(4));
                send(ex, 200, "image/png", png);
            } else if (path.equals("file/" + data.getAsJsonObject("update").get("file").getAsString())) {
                send(ex, 200, "application/vnd.android.package-archive", updateFile);
            } else if (path.equals("article")) {
                JsonObject a = article(p.get("id"));
                send(ex, a == null ? 404 : 200, "text/html; charset=utf-8", html(a == null ? "文章不存在"
                        : a.get("hl").getAsString(), a == null ? "" : a.get("shl").getAsString()));
            } else if (path.equals("share")) {
                JsonObject c = comics.get(p.get("contentId"));
                send(ex, c == null ? 404 : 200, "text/html; charset=utf-8", html(c == null ? "作品不存在"
                        : c.get("name").getAsString(), c == null ? "" : c.get("describe").getAsString()));
            } else {
                JsonObject answer;
                synchronized (this) {
                    answer = api(path, p);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 200, "application/json; charset=utf-8",
                    fail(500, "服务端错误：" + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The api's answer for one request, or null for an unknown path. */
    private JsonObject api(String path, Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        switch (path) {
        case "api/checkExists": {
            String device = p.getOrDefault("device", "");
            if (device.isEmpty()) {
                return fail(400, "缺少设备标识");
            }
            String id = users.get(device);
            if (id == null) {
                id = "u" + (10001 + users.size());
                users.put(device, id);
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("userId", id);
            return ok(obj, 0, "");
        }
        case "api/checkUpdate": {
            JsonObject up = data.getAsJsonObject("update");
            JsonObject obj = new JsonObject();
            for (String k : new String[] { "versionCode", "versionName", "content", "isShowMain", "isWifiDownload" }) {
                obj.add(k, up.get(k));
            }
            obj.addProperty("filePath", base + "file/" + up.get("file").getAsString());
            obj.addProperty("md5", md5(updateFile));
            obj.addProperty("fileSize", updateFile.length);
            return ok(obj, 0, "");
        }
        case "api/feedback": {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                return fail(400, "反馈内容不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("userId", userId);
            f.addProperty("content", content);
            f.addProperty("time", now());
            feedback.add(f);
            return ok(new JsonObject(), 0, "感谢您的反馈");
        }
        case "api/queryMain": {
            JsonObject obj = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                if (b.get("dest_type").getAsInt() == 2 && !b.get("dest_id").getAsString().startsWith("http")) {
                    b.addProperty("dest_id", base + b.get("dest_id").getAsString());
                }
                // a banner that opens a comic carries that comic's fields
                JsonObject c = b.get("dest_type").getAsInt() == 1 ? comic(b.get("dest_id").getAsString()) : null;
                if (c != null) {
                    for (Map.Entry<String, JsonElement> f : c.entrySet()) {
                        if (!b.has(f.getKey())) {
                            b.add(f.getKey(), f.getValue());
                        }
                    }
                }
                banners.add(b);
            }
            obj.add("gdimg", banners);
            obj.add("product", comic(data.get("featured").getAsString()));
            JsonArray opus = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("name", c.get("name"));
                o.add("sub_name", c.get("sub_name"));
                JsonArray list = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("comics")) {
                    list.add(comic(id.getAsString()));
                }
                o.add("proList", list);
                opus.add(o);
            }
            obj.add("opus", opus);
            obj.add("appContent", data.get("appContent"));
            return ok(obj, 0, "");
        }
        case "api/clickAD": {
            JsonObject c = new JsonObject();
            c.addProperty("userId", userId);
            c.addProperty("productId", p.getOrDefault("productId", ""));
            c.addProperty("adKind", p.getOrDefault("adKind", ""));
            c.addProperty("location", p.getOrDefault("location", ""));
            c.addProperty("time", now());
            adClicks.add(c);
            return ok(new JsonObject(), 0, "");
        }
        case "api/getOrderSerid":
        case "api/getOrderSerid2":
            return payStatus(userId, p.get("serialId"));
        case "api/createOrder":
            return createOrder(userId, p.get("serialId"), p.getOrDefault("payType", ""));
        case "api/getOrderList": {
            List<JsonObject> mine = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).get("userId").getAsString().equals(userId)) {
                    JsonObject o = orders.get(i);
                    JsonObject item = new JsonObject();
                    item.add("product", comic(o.get("serialId").getAsString()));
                    item.add("payType", o.get("payType"));
                    item.add("orderTime", o.get("orderTime"));
                    item.add("expDate", o.get("expDate"));
                    mine.add(item);
                }
            }
            return paged(mine, p.get("pageNum"));
        }
        case "api/queryMultiSerild": {
            JsonArray list = new JsonArray();
            for (String id : p.getOrDefault("ids", "").split(",")) {
                JsonObject c = comic(id.trim());
                if (c != null) {
                    list.add(c);
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("list", list);
            return ok(obj, 0, "");
        }
        case "api/queryDiscover": {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("channels")) {
                JsonObject c = new JsonObject();
                c.add("source_id", e.getAsJsonObject().get("source_id"));
                c.add("name", e.getAsJsonObject().get("name"));
                list.add(c);
            }
            JsonObject obj = new JsonObject();
            obj.add("discover", list);
            return ok(obj, 0, "");
        }
        case "api/getFXProList": {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : articles()) {
                if (a.get("channel").getAsString().equals(p.get("channelId"))) {
                    list.add(a);
                }
            }
            return paged(list, p.get("pageNum"));
        }
        case "icarton/querySet": {
            JsonObject c = comics.get(p.get("serialId"));
            if (c == null) {
                return fail(404, "作品不存在");
            }
            JsonArray items = new JsonArray();
            for (int sort = 1; sort <= c.get("part_end").getAsInt(); sort++) {
                JsonObject s = new JsonObject();
                s.addProperty("set_id", setId(c, sort));
                s.addProperty("sort", sort);
                items.add(s);
            }
            JsonObject obj = new JsonObject();
            obj.add("items", items);
            return ok(obj, 0, "");
        }
        case "icarton/queryEntityPlay":
        case "icarton/queryEntityDownload":
            return entity(p.get("serialId"), p.get("setId"), path.endsWith("Download"));
        default:
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** 0 free to read (free comic or a paid order still valid), 3 an unpaid order waits, else 1. */
    private JsonObject payStatus(String userId, String serialId) {
        JsonObject c = comics.get(serialId);
        if (c == null) {
            return fail(404, "作品不存在");
        }
        if (c.get("price").getAsDouble() <= 0) {
            return ok(new JsonObject(), 0, "免费作品");
        }
        boolean unpaid = false;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonObject o : orders) {
            if (o.get("userId").getAsString().equals(userId) && o.get("serialId").getAsString().equals(serialId)) {
                if (!o.get("paid").getAsBoolean()) {
                    unpaid = true;
                } else if (o.get("expDate").getAsString().compareTo(today) >= 0) {
                    return ok(new JsonObject(), 0, "已订购");
                }
            }
        }
        if (unpaid) {
            return ok(new JsonObject(), 3, "您的订单尚未支付，支付完成后即可阅读全部章节");
        }
        return ok(new JsonObject(), 1, "第" + (c.get("part_free").getAsInt() + 1) + "集起需订购后阅读");
    }

    private JsonObject createOrder(String userId, String serialId, String payType) {
        if (userId.isEmpty()) {
            return fail(401, "用户未登录");
        }
        JsonObject c = comics.get(serialId);
        if (c == null) {
            return fail(404, "作品不存在");
        }
        if (!payType.equals("0") && !payType.equals("1")) {
            return fail(400, "不支持的支付方式");
        }
        Date time = new Date();
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(time) + String.format("%04d", orders.size() + 1);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", orderId);
        o.addProperty("userId", userId);
        o.addProperty("serialId", serialId);
        o.addProperty("payType", Integer.parseInt(payType));
        o.addProperty("price", c.get("price").getAsDouble());
        o.addProperty("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
        o.addProperty("expDate", new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(time.getTime() + c.get("validity").getAsLong() * 86400000L)));
        o.addProperty("paid", false);
        orders.add(o);
        JsonObject obj = new JsonObject();
        obj.addProperty("orderId", orderId);
        if (payType.equals("1")) {
            String info = "out_trade_no=\"" + orderId + "\"&subject=\"" + c.get("name").getAsString() + "\"&total_fee=\""
                    + c.get("price").getAsString() + "\"";
            obj.addProperty("paySign", info + "&sign=\"" + md5(info.getBytes(StandardCharsets.UTF_8)) + "\"&sign_type=\"MD5\"");
        }
        return ok(obj, 0, "订单已创建");
    }

    private JsonObject entity(String serialId, String setId, boolean download) {
        JsonObject c = comics.get(serialId);
        int sort = -1;
        if (c != null) {
            for (int s = 1; s <= c.get("part_end").getAsInt(); s++) {
                if (setId(c, s).equals(setId)) {
                    sort = s;
                }
            }
        }
        if (sort < 0) {
            return fail(404, "章节不存在");
        }
        JsonArray size = data.getAsJsonObject("imageSizes").getAsJsonArray("page");
        JsonArray items = new JsonArray();
        int total = 0;
        for (int page = 1; page <= c.get("pages").getAsInt(); page++) {
            String name = "page_" + serialId + "_" + sort + "_" + page + ".png";
            int filesize = image(name).length;
            JsonObject i = new JsonObject();
            i.addProperty("sort", page);
            i.addProperty("ent_url", base + "img/" + name);
            i.add("width", size.get(0));
            i.add("height", size.get(1));
            i.addProperty("filesize", filesize);
            items.add(i);
            total += filesize;
        }
        JsonObject obj = new JsonObject();
        obj.add("items", items);
        if (download) {
            obj.addProperty("total_size", total);
        }
        return ok(obj, 0, "");
    }

    private JsonObject comic(String id) {
        JsonObject c = comics.get(id);
        if (c == null) {
            return null;
        }
        JsonObject out = c.deepCopy();
        out.remove("pages");
        out.addProperty("cover", "cover_" + id + ".png");
        return out;
    }

    private static String setId(JsonObject comic, int sort) {
        return comic.get("dx_id").getAsString() + String.format("%03d", sort);
    }

    /** Every article of every channel, numbered from 1 in data order. */
    private List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement ch : data.getAsJsonArray("channels")) {
            for (JsonElement e : ch.getAsJsonObject().getAsJsonArray("articles")) {
                JsonArray a = e.getAsJsonArray();
                int id = list.size() + 1;
                JsonObject o = new JsonObject();
                o.addProperty("channel", ch.getAsJsonObject().get("source_id").getAsString());
                o.add("hl", a.get(0));
                o.add("shl", a.get(1));
                o.add("update_time", a.get(2));
                o.addProperty("pic_name", "article_" + id + ".png");
                o.addProperty("dis_desc", base + "article?id=" + id);
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject article(String id) {
        List<JsonObject> list = articles();
        try {
            return list.get(Integer.parseInt(id) - 1);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject paged(List<JsonObject> all, String pageNum) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageNum));
        } catch (Exception e) {
        }
        int totalPages = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
            list.add(all.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.add("list", list);
        JsonObject answer = ok(obj, 0, "");
        JsonObject p = new JsonObject();
        p.addProperty("pageNumber", page);
        p.addProperty("totalPages", totalPages);
        answer.add("page", p);
        return answer;
    }

    private static JsonObject ok(JsonObject obj, int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("obj", obj);
        return r;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    // ---------------------------------------------------------------------------------------------

    /** A solid PNG: its size by the name's prefix (imageSizes), its colour from the name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            String kind = n.contains("_") ? n.substring(0, n.indexOf('_')) : n;
            JsonArray size = data.getAsJsonObject("imageSizes").getAsJsonArray(kind);
            if (size == null) {
                size = data.getAsJsonObject("imageSizes").getAsJsonArray("cover");
            }
            BufferedImage img = new BufferedImage(size.get(0).getAsInt(), size.get(1).getAsInt(), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    private static byte[] html(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

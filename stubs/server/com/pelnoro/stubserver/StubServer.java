/*
 * Stand-in for the app's server (the backend behind api.example, app.example, service.example, ...
 * /website/mobile/index.php/...). A small HTTP server on the JDK's com.sun.net.httpserver that keeps
 * its data in memory. Every path the app calls is routed on the part after "index.php/" (with or
 * without ".html") and answered in the JSON shape its caller parses. The SMS gateway's stand-in is
 * the console: each code sent is printed there. Uploads are kept in memory under a name and served
 * back under /website/images/<name> (videos under /website/video/<name>); the stores keep names, and
 * lists and details give them as URLs under the base the app's screens add and cut (see url()).
 * Requests in absolute form (a client using this server as its HTTP proxy) are routed by path.
 */
package com.pelnoro.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** One row of any store: field name to value, written out as it is. */
    public static class Row extends LinkedHashMap<String, Object> {
        public String s(String k) {
            Object v = get(k);
            return v == null ? "" : String.valueOf(v);
        }

        public double d(String k) {
            return num(s(k));
        }

        public Row with(String k, Object v) {
            put(k, v);
            return this;
        }
    }

    /** An uploaded file part. */
    public static class Part {
        String field;
        String filename;
        String contentType;
        byte[] bytes;
    }

    /** A request as the handlers see it. */
    public static class Req {
        String route;
        String method;
        String host;
        Map<String, String> params = new HashMap<>();
        List<Part> files = new ArrayList<>();
        String token;
        Row user;

        public String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        public boolean has(String k) {
            return params.get(k) != null && !params.get(k).isEmpty();
        }

        public int i(String k, int def) {
            try {
                return (int) Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The value of a field the app sends through AESCryptUtil.encrypt. */
        public String aes(String k) {
            return decrypt(p(k));
        }

        public String uid() {
            return user.s("user_id");
        }
    }

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // ---- the in-memory stores, shared by the areas ----
    final Map<String, Handler> routes = new HashMap<>();
    final Map<String, Row> users = new ConcurrentHashMap<>();        // user_id -> user
    final Map<String, String> tokens = new ConcurrentHashMap<>();    // token -> user_id
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();  // phone -> code
    final Map<String, byte[]> files = new ConcurrentHashMap<>();     // /website/... -> bytes
    final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    final Map<String, Map<String, Row>> tables = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private HttpServer http;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        AccountApi.register(s);
        OrderApi.register(s);
        PublishApi.register(s);
        RecruitApi.register(s);
        FileMessageApi.register(s);
        s.seedLogo();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8700;
        StubServer s = start(port);
        System.out.println("Stand-in server running at http://127.0.0.1:" + s.port());
    }

    // ---- routing ----

    void on(String route, Handler h) {
        routes.put(route, h);
    }

    /** A route that needs a valid login token; without one it answers state 0. */
    void auth(String route, Handler h) {
        routes.put(route, r -> r.user == null ? noLogin() : h.handle(r));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            int at = path.indexOf("index.php/");
            if (at < 0) {
                if (path.contains("sns/oauth2/access_token")) {
                    Req r = read(ex, "sns/oauth2/access_token");
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(AccountApi.weChatToken(r)).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] body = files.get(path);
                if (body == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = fileTypes.get(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, body);
                }
                return;
            }
            String route = URLDecoder.decode(path.substring(at + "index.php/".length()), "UTF-8");
            if (route.endsWith(".html")) route = route.substring(0, route.length() - 5);
            while (route.endsWith("/")) route = route.substring(0, route.length() - 1);
            while (route.startsWith("/")) route = route.substring(1);
            Handler h = routes.get(route);
            if (h == null) {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(fail("没有这个接口: " + route)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = read(ex, route);
            Object out;
            synchronized (this) {
                out = h.handle(r);
            }
            if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Req read(HttpExchange ex, String route) throws IOException {
        Req r = new Req();
        r.route = route;
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "127.0.0.1:" + port() : host;
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            parseMultipart(body, ct, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty()) token = r.params.get("token");
        r.token = token;
        if (token != null && tokens.containsKey(token)) r.user = users.get(tokens.get(token));
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (filename != null) {
                Part p = new Part();
                p.field = name;
                p.filename = filename;
                p.bytes = data;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) p.contentType = line.substring(13).trim();
                }
                r.files.add(p);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) i = head.indexOf(";" + attr + "=\"") ;
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- the three response shapes (plus "msg", which the raw JSONObject readers take) ----

    static Row ok(String message) {
        return new Row().with("status", true).with("state", 1).with("message", message).with("msg", message);
    }

    static Row ok(String message, Object result) {
        return ok(message).with("result", result);
    }

    static Row fail(String message) {
        return new Row().with("status", false).with("state", 1).with("message", message).with("msg", message);
    }

    static Row noLogin() {
        return new Row().with("status", false).with("state", 0).with("message", "登录已失效，请重新登录").with("msg", "登录已失效，请重新登录");
    }

    // ---- stores and helpers ----

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    Map<String, Row> table(String name) {
        if ("users".equals(name)) return users;
        Map<String, Row> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            tables.put(name, t);
        }
        return t;
    }

    /** Rows newest first. */
    List<Row> rows(String name) {
        List<Row> l = new ArrayList<>(table(name).values());
        java.util.Collections.reverse(l);
        return l;
    }

    /** Page p (from 1) of 10 rows. */
    static <T> List<T> page(List<T> all, int p) {
        int from = (Math.max(p, 1) - 1) * 10;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(java.util.Locale.US, "%.2f", d);
    }

    /** A list of names (or URLs) as the app sends it: a JSON array string or comma-separated. */
    static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        String v = value == null ? "" : value.trim();
        if (v.startsWith("[")) {
            try {
                for (com.google.gson.JsonElement e : new com.google.gson.JsonParser().parse(v).getAsJsonArray()) out.add(e.getAsString());
                return out;
            } catch (Exception ignored) {
                v = v.replace("[", "").replace("]", "").replace("\"", "");
            }
        }
        for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** Stores an upload under /website/<dir>/ (images or video) and gives back its name there. */
    String store(Part p, String dir) {
        String name = p.filename == null ? "" : p.filename;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : (p.contentType != null && p.contentType.startsWith("video") ? ".mp4" : ".png");
        name = newId() + ext;
        String path = "/website/" + dir + "/" + name;
        files.put(path, p.bytes);
        fileTypes.put(path, p.contentType != null ? p.contentType : "application/octet-stream");
        return name;
    }

    /** The bases the app adds to uploaded names and cuts off again before saving (one backend). */
    static final String IMAGES = "http://app.example/website/images/";
    static final String VIDEO = "http://app.example/website/video/";

    /** A stored name as the URL it is served from under base; a value stored as a whole URL stays as it is. */
    static String url(String base, String name) {
        return name.isEmpty() || name.startsWith("http://") || name.startsWith("https://") ? name : base + name;
    }

    /** url() for each name of a stored list. */
    static List<String> urls(String base, Object names) {
        List<String> out = new ArrayList<>();
        if (names instanceof List) for (Object n : (List<?>) names) out.add(url(base, String.valueOf(n)));
        return out;
    }

    /**
     * Stand-in for the app's logo (WeixinShareRunnable's share thumbnail): a plain placeholder, one
     * solid square, as a small JPEG at /website/images/default/logos.jpg.
     */
    private void seedLogo() {
        java.awt.image.BufferedImage logo = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) logo.setRGB(x, y, 0x1E88E5);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(logo, "jpg", jpg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        files.put("/website/images/default/logos.jpg", jpg.toByteArray());
        fileTypes.put("/website/images/default/logos.jpg", "image/jpeg");
    }

    // ---- AESCryptUtil's counterpart: AES/ECB/PKCS5Padding, Base64, the same key ----

    static final String AES_KEY = "pelnoroAesKey128";

    static String decrypt(String value) {
        if (value == null || value.isEmpty()) return "";
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(value.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value; // not encrypted (or another key): taken as it is
        }
    }
}

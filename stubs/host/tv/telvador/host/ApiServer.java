/*
 * Stand-in for the app's API server (music.example, video.example, s.moguupd.com and the fixed
 * address that DataService names), none of which can be reached here. A plain HTTP server on
 * 127.0.0.1 that the app reaches through the standard proxy settings (startAsProxy sets
 * http.proxyHost and http.proxyPort, and the https pair for the crash reporter), so no request
 * leaves this machine. A proxied request arrives with the full URL; its path is what is routed on.
 * Every answer is a Result JSON (result, content) built from what was asked.
 */
package tv.telvador.host;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern UPGRADE =
            Pattern.compile(".*/api/version/update/android/imei/([^/]+)/([^/]+)/SH/model/json");
    private static final Pattern APK = Pattern.compile("/files/ynyd-([0-9.]+)\\.apk");

    private static ApiServer sShared;
    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Each request as {method, path, body}. */
    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    private final List<String> keyLogs = new CopyOnWriteArrayList<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final AtomicInteger orders = new AtomicInteger();
    private volatile String latestVersion = "1.0.1";
    private volatile boolean down;
    private volatile boolean apkTampered;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server, once, and points the proxy settings at it.
     */
    public static synchronized ApiServer startAsProxy() throws IOException {
        if (sShared == null) {
            sShared = new ApiServer();
        }
        ApiServer api = sShared;
        String port = String.valueOf(api.server.getAddress().getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return api;
    }

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** While down, every request is recorded and answered 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** While set, the apk served differs from the md5 that the upgrade info gives. */
    public void setApkTampered(boolean tampered) {
        apkTampered = tampered;
    }

    /** The bytes of the apk that this server holds for a version. */
    public static byte[] apk(String version) {
        return ("ynyd apk " + version + "\n").repeat(256).getBytes(StandardCharsets.UTF_8);
    }

    /** The body of the last request whose path ends so, or null. */
    public String lastBody(String pathEnd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[1].endsWith(pathEnd)) {
                return received.get(i)[2];
            }
        }
        return null;
    }

    public int count(String pathEnd) {
        int n = 0;
        for (String[] request : received) {
            n += request[1].endsWith(pathEnd) ? 1 : 0;
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath() == null ? "" : exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new String[]{method, path, body});
        if (down) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        Map<String, String> form = parseForm(body);
        Matcher upgrade = UPGRADE.matcher(path);
        Matcher apk = APK.matcher(path);
        if (apk.matches()) {
            send(exchange, 200, apk(apkTampered ? "tampered" : apk.group(1)));
        } else if (path.endsWith("/fmusic/account/deviceid") && form.containsKey("deviceId")) {
            devices.put(form.get("deviceId"), form);
            answer(exchange, 1, devices.size());
        } else if (path.endsWith("/userkeypress")) {
            keyLogs.add(body);
            answer(exchange, 1, keyLogs.size());
        } else if (path.endsWith("/fmusic/account/sdkticket")) {
            answer(exchange, 1, UUID.randomUUID().toString().replace("-", ""));
        } else if (path.endsWith("/fmusic/account/userbycode") && form.containsKey("authCode")) {
            String userId = accounts.computeIfAbsent(form.get("authCode"), code -> "wx" + code.substring(0, 8));
            Map<String, String> account = new HashMap<>();
            account.put("userId", userId);
            answer(exchange, 1, account);
        } else if (upgrade.matches()) {
            answer(exchange, 1, upgradeInfo(upgrade.group(2)));
        } else if (path.endsWith("/account/db/dborder") && form.containsKey("tariffPackagesId")) {
            answer(exchange, 1, order(form));
        } else if (path.endsWith("/datac")) {
            answer(exchange, 1, "POST".equals(method)
                    ? JsonParser.parseString(body) : String.valueOf(exchange.getRequestURI().getQuery()));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private Map<String, Object> upgradeInfo(String versionName) {
        int dot = versionName.lastIndexOf('.');
        String version = versionName.substring(0, dot);
        String channel = versionName.substring(dot + 1);
        String latest = latestVersion;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("needUpdate", compare(latest, version) > 0);
        info.put("latestVersion", latest + "." + channel);
        info.put("forceUpdate", false);
        info.put("description", "Version " + latest + " for " + channel);
        info.put("url", "ynyd-" + latest + ".apk");
        info.put("md5", md5(apk(latest)));
        return info;
    }

    private Map<String, String> order(Map<String, String> form) {
        String packageId = form.get("tariffPackagesId");
        Map<String, String> order = new LinkedHashMap<>();
        order.put("PID", form.get("setId") + "-" + packageId);
        order.put("Pname", "Set " + form.get("setId") + " package " + packageId);
        order.put("Pprice", packageId + ".00");
        order.put("Pdesc", "Order for " + form.get("userId"));
        order.put("order", "XM" + System.currentTimeMillis() + orders.incrementAndGet());
        order.put("extra", form.get("userId"));
        order.put("isContract", "0");
        return order;
    }

    /** Compares dotted versions number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void answer(HttpExchange exchange, int result, Object content) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", result);
        answer.put("content", content);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

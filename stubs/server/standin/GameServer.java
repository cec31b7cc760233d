/*
 * Stand-in for the game's servers (they are not rebuilt): one plain HTTP server on this machine,
 * at http://localhost:18765, answering what the app sends. The manifest's meta-data point the pay
 * service and the splash check here; the real-name API's placeholder host api.example reaches it
 * through the JVM's proxy settings, which start() sets. Billing answers unpaid: only a test's own
 * call to markPaid makes an order paid.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class GameServer {

    public static final int PORT = 18765;
    public static final String HOST = "http://localhost:" + PORT;
    /** the key that signs the real-name API's requests (RealNameManager's placeholder) */
    static final String AUTH_SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Set once by start; the constructor binds the port, so a second server in this JVM would fail
     * to bind.
     */
    private static GameServer instance;

    /** every request's path, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** invoices whose delivery the app reported */
    public final List<String> delivered = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Paths served by serveFile, seeded in the constructor and grown by setSplash and upload.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * orderId to paid flag: absent gives query code 03, false gives 02, true gives 00.
     */
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    /**
     * uid to {status, playerType}; a uid never set answers as {0, 1}.
     */
    private final Map<String, int[]> players = new ConcurrentHashMap<>();
    /**
     * Appended after the millisecond time, so two orders in the same millisecond still get
     * distinct ids.
     */
    private final AtomicInteger orderCount = new AtomicInteger();
    private volatile String lastOrderId;
    private volatile boolean paySwitchOn = true;
    private volatile int channelStatus = 1;
    private volatile String splashName = "splash_1.png";
    private volatile String splashReply;
    /** what the real-name API answers a status check instead of the player (e.g. an error), when set */
    public volatile String realNameReply;
    /** when set, the order query's reply instead of the order's state */
    public volatile String queryReply;
    /** real-name API limits: tourist_time and juveniles_day_time in seconds, pays in yuan */
    public final JSONObject conf = new JSONObject();

    private GameServer() throws IOException {
        // Limits sent with every real-name reply; juveniles_one_pay 50 refuses a single 60-yuan
        // pay from a minor.
        conf.put("tourist_time", 3600);
        conf.put("juveniles_day_time", 5400);
        conf.put("juveniles_day_pay", 200);
        conf.put("juveniles_one_pay", 50);
        JSONObject msgs = new JSONObject();
        msgs.put("msg_1", "未成年人单笔充值不能超过50元");
        msgs.put("msg_2", "未成年人每日充值不能超过200元");
        msgs.put("msg_4", "今日游戏时间已用完，请注意休息");
        msgs.put("msg_5", "每日22:00至次日8:00不向未成年人提供游戏服务");
        msgs.put("msg_6", "游客模式不能充值，请先实名认证");
        msgs.put("msg_7", "游客体验时间已到，请实名认证后继续游戏");
        conf.put("code_msg", msgs);

        // The fixed seed gives the same apk bytes on every run. 300*1024+7 = 307207 bytes is 18
        // full 16 KB chunks plus a partial chunk of 12295 bytes, so downloads end on a partial
        // write.
        Random random = new Random(600);
        byte[] apk = new byte[300 * 1024 + 7];
        random.nextBytes(apk);
        files.put("/update/game.apk", apk);
        files.put("/files/splash_1.png", image(new Color(0x0D47A1)));
        files.put("/files/splash_2.png", image(new Color(0xB71C1C)));
        files.put("/avatar/default.png", image(new Color(0xF9A825)));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        // A cached pool, so a slow file download never holds up other requests; daemon threads, so
        // the server never keeps the JVM alive.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "GameServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A RuntimeException from routing becomes a 500 reply instead of a dropped
                // exchange; an IOException still reaches HttpServer.
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "error");
                }
            }
        });
        server.start();
    }

    /** Starts the server once for this JVM and points the JVM's HTTP proxy at it for api.example. */
    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            instance = new GameServer();
            // Set only on the first start. Plain-HTTP requests to other hosts go through this
            // port, and route still matches them because getPath drops the host.
            System.setProperty("http.proxyHost", "localhost");
            System.setProperty("http.proxyPort", String.valueOf(PORT));
        }
        return instance;
    }

    public void markPaid(String orderId) {
        // Any id is accepted, even one never ordered; the next query for it answers 00.
        orders.put(orderId, true);
    }

    public String lastOrderId() {
        return lastOrderId;
    }

    public void setPaySwitch(boolean on) {
        paySwitchOn = on;
    }

    public void setChannelStatus(int status) {
        channelStatus = status;
    }

    /** status 1 verified; playerType 1 tourist, 2 adult, 3 minor */
    public void setPlayer(String uid, int status, int playerType) {
        players.put(uid, new int[]{status, playerType});
    }

    /** the file name that the splash check names from now on */
    public void setSplash(String name) {
        splashName = name;
        if (!files.containsKey("/files/" + name)) {
            // Masking the hash to 24 bits gives each new name its own RGB colour on every run; a
            // name already stored keeps its file.
            files.put("/files/" + name, image(new Color(name.hashCode() & 0xFFFFFF)));
        }
    }

    /** the splash check's whole reply from now on, in place of {"desc": url}; null gives that again */
    public void setSplashReply(String reply) {
        splashReply = reply;
    }

    public byte[] file(String path) {
        return files.get(path);
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        // One path serves two calls: a delivery report (param with an invoice) gets "ok", and
        // anything else gets the switch state as type 1 or 0.
        if (path.equals("/service/paySwitch/")) {
            Map<String, String> form = form(body(exchange));
            String invoice = form.containsKey("param") ? JSON.parseObject(form.get("param")).getString("invoice") : null;
            if (invoice != null) {
                delivered.add(invoice);
                send(exchange, 200, "ok");
            } else {
                send(exchange, 200, "{\"data\":{\"ret\":\"0\",\"type\":\"" + (paySwitchOn ? 1 : 0) + "\"}}");
            }
        } else if (path.equals("/xtgamespay/service/fastProcess/")) {
            send(exchange, 200, order(form(body(exchange))));
        } else if (path.equals("/pay/query") && queryReply != null) {
            send(exchange, 200, queryReply);
        } else if (path.equals("/pay/query")) {
            // String.valueOf turns a missing orderId into the key "null", which is never stored,
            // so the answer is 03.
            Boolean paid = orders.get(String.valueOf(form(body(exchange)).get("orderId")));
            String code = paid == null ? "03" : paid ? "00" : "02";
            String msg = paid == null ? "订单不存在" : paid ? "已支付" : "未支付";
            send(exchange, 200, "{\"data\":{\"ret\":\"0\",\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}}");
        } else if (path.equals("/pay/page")) {
            // The page holds only a weixin link for the order, matching the wallet URL PayTest
            // expects.
            send(exchange, 200, "<html><body><a href=\"weixin://wap/pay?orderId=" + query.get("orderId") + "\">pay</a></body></html>");
        } else if (path.equals("/api.php")) {
            send(exchange, 200, realName(query));
        } else if (path.equals("/avatar/upload")) {
            // upload's ASCII reply is XOR-coded with 10 per byte.
            send(exchange, 200, xor(upload(query.get("uid"), bytes(exchange.getRequestBody())), 10));
        } else if (path.equals("/splash/config")) {
            send(exchange, 200, splashReply != null ? splashReply : "{\"desc\":\"" + HOST + "/files/" + splashName + "\"}");
        } else if (path.equals("/sdk/login")) {
            Map<String, String> form = form(body(exchange));
            if (!"login".equals(form.get("action"))) {
                send(exchange, 400, "unknown action");
            } else {
                // The same param always gives the same 8-hex uid, while nanoTime makes the token
                // differ on every login.
                String uid = md5(String.valueOf(form.get("param"))).substring(0, 8);
                send(exchange, 200, "{\"ret\":\"0\",\"data\":{\"uid\":\"" + uid + "\",\"token\":\"" + md5(uid + System.nanoTime()) + "\"}}");
            }
        } else if (files.containsKey(path)) {
            serveFile(exchange, files.get(path));
        } else {
            send(exchange, 404, "not found");
        }
    }

    /** Checks the sign (MD5 over the sorted non-empty fields but sign and reqBody) and opens an unpaid order. */
    private String order(Map<String, String> form) {
        // The TreeMap sorts keys for the signed string: {b=2, a=1, c=, sign=x} signs "a=1&b=2",
        // dropping the empty c and the sign itself.
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getValue().isEmpty() && !e.getKey().equals("sign") && !e.getKey().equals("reqBody")) {
                signed.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            data.append(data.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
        }
        JSONObject result = new JSONObject();
        // The sign is checked before the fee, so a bad sign is reported even when the fee is also
        // too low.
        if (!md5(data.toString()).equals(form.get("sign"))) {
            result.put("ret", "1002");
            result.put("message", "签名错误");
        } else if (parseInt(form.get("reqFee")) < 1) {
            result.put("ret", "1001");
            result.put("message", "充值金额不能小于1元");
        } else {
            String orderId = "T" + System.currentTimeMillis() + orderCount.incrementAndGet();
            orders.put(orderId, false);
            lastOrderId = orderId;
            result.put("ret", "0");
            result.put("message", "ok");
            result.put("orderId", orderId);
            result.put("orderQuery", HOST + "/pay/query");
            result.put("referer", HOST + "/");
            // channelId "2" gets the link as mweb_url; every other channel gets it as url.
            result.put("2".equals(form.get("channelId")) ? "mweb_url" : "url", HOST + "/pay/page?orderId=" + orderId);
        }
        return "{\"data\":" + result.toJSONString() + "}";
    }

    private String realName(Map<String, String> query) {
        // This action asks for the form page itself; its button calls close() on the page's
        // submitlistner object.
        if ("GameRealNameAction".equals(query.get("action"))) {
            return "<html><body><form>姓名<input name=\"name\"/>身份证<input name=\"id_card\"/></form>"
                    + "<button onclick=\"submitlistner.close()\">关闭</button></body></html>";
        }
        JSONObject param = JSON.parseObject(query.get("param"));
        // Signed fields in fixed alphabetical order with p_key inserted; pay_num and online_time
        // are not covered by the sign.
        String sign = md5("device_id=" + param.getString("device_id") + "&game_type=" + param.getString("game_type")
                + "&p_key=" + AUTH_SIGN_KEY + "&time=" + param.getString("time") + "&type=" + param.getString("type")
                + "&uid=" + param.getString("uid"));
        if (!sign.equals(param.getString("sign"))) {
            // send answers an empty body with length -1, so the reply has no body at all.
            return "";
        }
        if (realNameReply != null) {
            return realNameReply;
        }
        String uid = param.getString("uid");
        // A uid never set answers as unverified (status 0) and a tourist (type 1).
        int[] player = players.containsKey(uid) ? players.get(uid) : new int[]{0, 1};
        JSONObject user = new JSONObject();
        user.put("uid", parseInt(uid));
        user.put("game_type", param.getIntValue("game_type"));
        user.put("pay_total", param.getIntValue("pay_num"));
        // online_time arrives in milliseconds: 7200000 is reported as 7200 seconds.
        user.put("total_online_time", param.getLongValue("online_time") / 1000);
        user.put("status", player[0]);
        user.put("player_type", player[1]);
        // Only verified players get a name and an id card number, both built from the uid.
        if (player[0] == 1) {
            user.put("real_name", "张" + uid);
            user.put("id_card", "11010120000101" + uid);
        }
        JSONObject data = new JSONObject();
        data.put("channel_status", channelStatus);
        data.put("user", user);
        data.put("conf", conf);
        JSONObject resp = new JSONObject();
        resp.put("code", 0);
        resp.put("msg", "ok");
        resp.put("data", data);
        return resp.toJSONString();
    }

    /** Stores a PNG or JPEG avatar under a name made from its bytes; the reply is ASCII, XOR-coded by the caller. */
    private String upload(String uid, byte[] image) {
        if (uid == null || uid.isEmpty()) {
            return "{\"ret\":\"1002\",\"msg\":\"missing uid\"}";
        }
        // Only the leading bytes are checked: 0x89 'P' for PNG, FF D8 for JPEG.
        boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P';
        boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xFF && (image[1] & 0xff) == 0xD8;
        if (!png && !jpeg) {
            return "{\"ret\":\"1003\",\"msg\":\"not an image\"}";
        }
        // ISO_8859_1 maps each byte to one char, so the same image under the same uid always gets
        // the same name and overwrites its earlier copy.
        String name = uid + "_" + md5(new String(image, StandardCharsets.ISO_8859_1)).substring(0, 12) + (png ? ".png" : ".jpg");
        files.put("/avatar/" + name, image);
        // data is a JSON string that itself holds JSON, so it needs two levels of escaping.
        return "{\"ret\":\"0\",\"data\":\"{\\\"name\\\":\\\"" + name + "\\\"}\"}";
    }

    /** Whole file with 200, or the asked range with 206, at about 1.6 MB/s as over a phone's network. */
    private void serveFile(HttpExchange exchange, byte[] content) throws IOException {
        // "bytes=300000-" on the 307207-byte apk gives 206, Content-Range bytes
        // 300000-307206/307207, and 7207 bytes; an end past the file is clamped to its last byte.
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = content.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        }
        exchange.sendResponseHeaders(status, end - start + 1);
        OutputStream out = exchange.getResponseBody();
        // 16384 bytes every 10 ms is about 1.6 MB/s, so the whole apk takes at least 19 sleeps,
        // about 190 ms; an interrupt stops the copy early.
        for (int from = start; from <= end; from += 16 * 1024) {
            out.write(content, from, Math.min(16 * 1024, end - from + 1));
            out.flush();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // For HttpServer, -1 means no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read gives -1 at the end of the stream, so the loop stops there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped, keys are not decoded, and a
            // repeated key keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /**
     * ASCII bytes stay below 128 after XOR with 10, so the UTF-8 round trip keeps them, and XOR
     * with 10 again restores the text.
     */
    private static String xor(String text, int key) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Null, empty and non-integer text all give 0 instead of throwing.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 32 lowercase hex digits of the UTF-8 bytes; a checked failure is rethrown unchecked.
     */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A 64x64 PNG of one colour, so each stored image differs only by its colour.
     */
    private static byte[] image(Color color) {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the game platform server the SDK calls (accounts, config, payments, gift bags, customer service): in memory, on a loopback port.
package platform.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * POST requests carry the form fields game, sign and data; data is the AES/CBC/PKCS5 (UTF-8 key and
 * iv, Base64) of a JSON map of strings, key md5(gameKey), iv md5(gameId)[8,24). Replies are
 * {"code":200,"message":..,"data":..}; a failure has another code, 400 when the session is not valid.
 * The login token goes out under key reverse(md5(gameId + idfa)), iv reverse(md5(gameKey))[12,28).
 * Web pay: /pay and /vippay answer the channel's mode (webview, browser, or a native app's) with url /webpay?order=ID (the custom channel's
 * /conversion page makes its order itself); its Done button reads /webpay/result?order=ID (JSON
 * {order, paid, state}) and calls Android.payResult(true) only when paid, Cancel calls
 * Android.payResult(false). Only markPaid(id) pays an order.
 */
public final class PlatformServer {

    private static final int OK = 200, FAIL = 0, TOKEN_EXPIRED = 400;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile PlatformServer current;

    private final HttpServer http;
    private final String gameId, gameKey, base;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    // state
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();        // private token -> uid
    private final Map<String, String> guests = new HashMap<>();          // device -> uid
    private final Map<String, String> smsCodes = new HashMap<>();        // type:mobile -> code
    private final Map<String, String> lastSms = new HashMap<>();         // mobile -> code
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();       // uid:giftId -> code
    private final Map<String, String> votes = new HashMap<>();           // uid:questionId -> types
    private final Map<String, String> tiktokTokens = new HashMap<>();    // TikTok access token -> auth code
    private int seq = 1000;
    private int version;                                                  // the newest client version announced, 0 none
    private boolean forceUpdate;
    private final List<String> remoteLogs = new ArrayList<>();           // "log" fields posted to /log (U8 remote log)

    public static final class User {
        public final String uid;
        public String account, pass, mobile, nick;
        public final Map<String, String> third = new LinkedHashMap<>(); // provider -> open id
        public long vipUntil;
        public final List<String[]> sysMsgs = new ArrayList<>();         // title, content, date
        public int sysRead;
        User(String uid) { this.uid = uid; }
        public boolean isVip() { return vipUntil > System.currentTimeMillis(); }
    }

    public static final class Order {
        public final String id, uid, kind, payType, money, info, gameOrder, productId, vipId;
        public boolean paid;
        Order(String id, String uid, String kind, Map<String, String> p) {
            this.id = id; this.uid = uid; this.kind = kind;
            payType = p.getOrDefault("pay", ""); money = p.getOrDefault("money", "");
            info = p.getOrDefault("info", ""); gameOrder = p.getOrDefault("order", "");
            productId = p.getOrDefault("changeid", ""); vipId = p.getOrDefault("vip_id", "");
        }
    }

    public static final class Ticket {
        public final String workId, uid, content, date;
        public final List<String> media;
        public String state = "0";                                        // 0 waiting, 1 handling, 2 ended
        public final List<Map<String, Object>> chat = new ArrayList<>();
        Ticket(String workId, String uid, String content, List<String> media, String date) {
            this.workId = workId; this.uid = uid; this.content = content; this.media = media; this.date = date;
        }
    }

    public static final class Transfer {
        public final String id, uid, transferId, payIds, content, money, pics, date;
        public String state = "0";                                        // 0 waiting, 1 done, 2 refused
        Transfer(String id, String uid, String transferId, String payIds, String content, String money, String pics, String date) {
            this.id = id; this.uid = uid; this.transferId = transferId; this.payIds = payIds;
            this.content = content; this.money = money; this.pics = pics; this.date = date;
        }
    }

    /** A failed call: answered as {code, message}. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final class Req {
        final String path;
        final Map<String, String> p;
        final Map<String, byte[]> files;
        Req(String path, Map<String, String> p, Map<String, byte[]> files) { this.path = path; this.p = p; this.files = files; }
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        User user() {
            User u = users.get(s("uid"));
            if (u == null || !u.uid.equals(sessions.get(s("token")))) throw new Fail(TOKEN_EXPIRED, "Login expired, please log in again");
            return u;
        }
        User userOrNull() { try { return user(); } catch (Fail f) { return null; } }
    }

    // ---------------------------------------------------------------- start / stop / test accessors

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public static PlatformServer start(int port, String gameId, String gameKey) throws IOException {
        PlatformServer s = new PlatformServer(port, gameId, gameKey);
        s.http.start();
        current = s;
        return s;
    }

    /** The server started last (null before any start). */
    public static PlatformServer current() { return current; }

    private PlatformServer(int port, String gameId, String gameKey) throws IOException {
        this.gameId = gameId;
        this.gameKey = gameKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        routes();
    }

    public void stop() {
        http.stop(0);
        if (current == this) current = null;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return base; }

    /** The last SMS code "sent" to this mobile (any type), or null. */
    public synchronized String smsCode(String mobile) { return lastSms.get(digits(mobile)); }

    /** The /role reports received, oldest first (uid, name, server, level, gid, area, state, time). */
    public synchronized List<Map<String, String>> roleReports() { return new ArrayList<>(roles); }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    public synchronized List<Transfer> transfers() { return new ArrayList<>(transfers); }

    public synchronized List<Ticket> tickets() { return new ArrayList<>(tickets.values()); }

    /** Marks an order paid (and applies it: VIP time, a system message). False for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        if (o.paid) return true;
        o.paid = true;
        User u = users.get(o.uid);
        if (u != null && "vip".equals(o.kind)) {
            long days = "2".equals(o.vipId) ? 365 : 30;
            u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + days * 86_400_000L;
            sysMsg(u, "VIP opened", "Your VIP is valid until " + day(u.vipUntil) + ".");
        } else if (u != null) {
            sysMsg(u, "Payment received", "Order " + o.id + " (" + o.info + ", " + o.money + ") is paid.");
        }
        return true;
    }

    /** The chat of a ticket (each message as sent in the replies), oldest first. */
    public synchronized List<Map<String, Object>> chatMessages(String workId) {
        Ticket t = tickets.get(workId);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.chat);
    }

    /** Customer service answers a ticket: it reads the user's messages, then replies with text. */
    public synchronized void staffReply(String workId, String text) {
        Ticket t = tickets.get(workId);
        if (t == null) throw new IllegalArgumentException("no ticket " + workId);
        for (Map<String, Object> m : t.chat) if (!"0".equals(m.get("userid"))) { m.put("isread", "1"); m.put("readContent", "Read"); }
        if ("0".equals(t.state)) t.state = "1";
        t.chat.add(chat(t, "0", "0", text, "", "Service"));
    }

    /** Customer service sends a question card (contenttype 3) of this FAQ entry. */
    public synchronized void staffQuestion(String workId, String questionId) {
        Ticket t = tickets.get(workId);
        if (t == null) throw new IllegalArgumentException("no ticket " + workId);
        String[] q = faq(questionId);
        Map<String, Object> m = chat(t, "0", "3", q[1], "", "Service");
        m.put("title", q[1]); m.put("description", q[2]); m.put("question_id", q[0]);
        t.chat.add(m);
    }

    /** Ends every session of this user: its next call is answered with code 400. */
    public synchronized void expireSessions(String uid) { sessions.values().removeIf(uid::equals); }

    /** Announces a newer client version in the login replies (force: the update cannot be declined). */
    public synchronized void publishVersion(int version, boolean force) { this.version = version; this.forceUpdate = force; }

    /** The "log" fields posted to /log, in order. */
    public synchronized List<String> remoteLogs() { return new ArrayList<>(remoteLogs); }

    /** Bytes of an uploaded file by the name /imagesUpload returned, or null. */
    public synchronized byte[] uploadedFile(String name) { return uploads.get(name); }

    // ---------------------------------------------------------------- cipher (protocol)

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String reverse(String s) { return new StringBuilder(s).reverse().toString(); }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    public static String encrypt(String plain, String key, String iv) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public static String decrypt(String data, String key, String iv) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(data.replace('-', '+').replace('_', '/'));
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(raw), StandardCharsets.UTF_8);
        } catch (Exception e) { throw new Fail(FAIL, "Bad request data"); }
    }

    /** The base-URL setting's value for this game: url under key reverse(md5(gameId)), iv reverse(md5(gameKey))[12,28). */
    public static String baseUrlCrypt(String url, String gameId, String gameKey) {
        return encrypt(url, reverse(md5(gameId)), reverse(md5(gameKey)).substring(12, 28));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/v2/")) {
                synchronized (this) { tiktok(ex, path, new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Authorization")); }
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (this) { page(ex, path, query == null ? "" : query); }
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (query != null) form.putAll(urlForm(query));
            if ("/log".equals(path)) {   // the U8 remote log: a plain form post {log}
                synchronized (this) { remoteLogs.add(urlForm(new String(body, StandardCharsets.UTF_8)).get("log")); }
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), form, files);
            else form.putAll(urlForm(new String(body, StandardCharsets.UTF_8)));
            Object data;
            int code = OK;
            String msg = "success";
            synchronized (this) {
                try {
                    Req req = new Req(path, open(path, form), files);
                    Function<Req, Object> route = routes.get(path);
                    if (route == null) throw new Fail(FAIL, "Unknown action " + path);
                    data = route.apply(req);
                } catch (Fail f) {
                    data = null;
                    code = f.code;
                    msg = f.getMessage();
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", code);
            reply.put("message", msg);
            if (data != null) reply.put("data", data);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Checks game and sign, and returns the decrypted parameters. */
    private Map<String, String> open(String path, Map<String, String> form, String... actions) {
        if (!gameId.equals(form.get("game"))) throw new Fail(FAIL, "Unknown game");
        String json = decrypt(form.getOrDefault("data", ""), md5(gameKey), md5(gameId).substring(8, 24));
        Map<String, String> p = GSON.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        if (p == null) throw new Fail(FAIL, "Bad request data");
        boolean asc = Integer.parseInt(p.getOrDefault("rand", "0")) % 2 == 0;
        TreeMap<String, String> t = new TreeMap<>(asc ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
        t.putAll(p);
        t.put("key", gameKey);
        t.put("game", gameId);
        for (String a : actions.length == 0 ? new String[]{path} : actions) for (String action : new String[]{a, base + a}) {
            t.put("action", action);
            String joined = String.join("", t.values());
            if (md5(Base64.getEncoder().encodeToString(joined.getBytes(StandardCharsets.UTF_8))).equals(form.get("sign"))) return p;
        }
        throw new Fail(FAIL, "Bad sign");
    }

    /** A web URL (getReq(url)...webUrl()) signs the url as given: the target before the appended game/sign/data, with or without the separator added. */
    private static String[] webActions(String path, String query) {
        String raw = path + "?" + query;
        int cut = raw.length();
        for (String k : new String[]{"game=", "sign=", "data="}) if (raw.indexOf(k) > 0) cut = Math.min(cut, raw.indexOf(k));
        return new String[]{raw.substring(0, cut), raw.substring(0, cut - 1)};
    }

    private static Map<String, String> urlForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("[&?]")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) files.put(file.group(1).isEmpty() ? name.group(1) : file.group(1), bytes);
            else form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object... items) { return new ArrayList<>(List.of(items)); }

    private String img(String name) { return base + "/img/" + name + ".png"; }

    private String next() { return String.valueOf(++seq); }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    private static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t)); }

    private static void need(boolean ok, String msg) { if (!ok) throw new Fail(FAIL, msg); }

    private static int page(Req r) {
        try { return Math.max(1, Integer.parseInt(r.s("page"))); } catch (NumberFormatException e) { return 1; }
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private void sysMsg(User u, String title, String content) { u.sysMsgs.add(new String[]{title, content, now()}); }

    private User newUser(String nick) {
        User u = new User(next());
        u.nick = nick;
        users.put(u.uid, u);
        sysMsg(u, "Welcome", "Welcome, " + nick + "! Your user id is " + u.uid + ".");
        return u;
    }

    /** The AuthUser reply of a login: a new private token, sent under the device-bound cipher. */
    private Map<String, Object> login(Req r, User u, boolean created) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(token, u.uid);
        return authUser(r, u, token, created);
    }

    private Map<String, Object> authUser(Req r, User u, String token, boolean created) {
        long time = System.currentTimeMillis() / 1000;
        String tk = encrypt(token, reverse(md5(gameId + r.s("idfa"))), reverse(md5(gameKey)).substring(12, 28));
        return o("token", tk, "uid", u.uid, "nick", u.nick,
                "notice", "<p>Welcome to the game, " + u.nick + ".</p>",
                "tips", "Welcome back, " + u.nick,
                "vip", u.isVip() ? 1 : 0, "yz", 0, "yztime", u.isVip() ? day(u.vipUntil) : "",
                "edition", r.s("sdkVersion"), "version", version, "force", forceUpdate ? 1 : 0, "download", base + "/download.html",
                "auth", 1, "openpay", 1,
                "info", o("msg", "success", "userid", u.uid, "time", time, "sign", md5(u.uid + time + gameKey)),
                "isreg", created ? 1 : 0);
    }

    private User byAccount(String name) {
        for (User u : users.values()) if (name.equals(u.account) || name.equals(u.mobile)) return u;
        return null;
    }

    private User byThird(String provider, String openId) {
        for (User u : users.values()) if (openId.equals(u.third.get(provider))) return u;
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private void checkSms(String type, String mobile, String code) {
        need(!code.isEmpty() && code.equals(smsCodes.get(type + ":" + mobile)), "Wrong verification code");
        smsCodes.remove(type + ":" + mobile);
    }

    private Ticket ticket(Req r, User u) {
        Ticket t = tickets.get(r.s("work_id"));
        need(t != null && t.uid.equals(u.uid), "No such ticket");
        return t;
    }

    private Map<String, Object> chat(Ticket t, String userid, String type, String content, String video, String nick) {
        boolean own = !"0".equals(userid);
        return o("chat_id", next(), "work_id", t.workId, "userid", userid, "contenttype", type,
                "content", content, "video", video, "title", "", "description", "", "question_id", "",
                "nickname", nick, "avatarImages", img(own ? "avatar" : "service"), "date", now(),
                "isread", own ? "0" : "1", "readContent", own ? "Unread" : "",
                "delivered", own ? "1" : "0");
    }

    private static long chatNum(Object id) { return Long.parseLong(String.valueOf(id)); }

    private int unread(Ticket t) {
        int n = 0;
        for (Map<String, Object> m : t.chat) if ("0".equals(m.get("delivered"))) n++;
        return n;
    }

    private int unreadChats(User u) {
        int n = 0;
        if (u != null) for (Ticket t : tickets.values()) if (t.uid.equals(u.uid)) n += unread(t);
        return n;
    }

    private Map<String, Object> onLine(Ticket t) {
        int before = 0;
        for (Ticket o : tickets.values()) if ("0".equals(o.state) && chatNum(o.workId) < chatNum(t.workId)) before++;
        return o("work_id", t.workId, "state", t.state, "content", t.content, "media", t.media,
                "queueContent", "0".equals(t.state) ? before + " ticket(s) before yours" : "", "loopTime", 2);
    }

    private List<Object> chatList(Ticket t, List<Map<String, Object>> msgs) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : msgs) {
            m.put("delivered", "1");
            Map<String, Object> c = new LinkedHashMap<>(m);
            c.remove("delivered");
            out.add(c);
        }
        return out;
    }

    private String fileUrl(String name) { return uploads.containsKey(name) ? base + "/uploads/" + name : name; }

    // ---------------------------------------------------------------- catalogues

    private static final String[][] CHANNELS = {   // payType, name, mode
            {"webpay", "Web pay", "webview"}, {"gopay", "Google Pay", "webview"}, {"custom", "Store exchange", "webview"},
            {"browserpay", "Pay in browser", "browser"}, {"apppay", "Pay in app", "alipay"}};

    private static final String[][] GIFTS = {      // id, type, name, info, vip only
            {"1", "1", "Newcomer pack", "Gold x1000, Potion x10", "0"},
            {"2", "1", "Login pack", "Gold x500", "0"},
            {"3", "2", "Weekly pack", "Diamond x50", "0"},
            {"4", "3", "VIP monthly pack", "Diamond x300, Mount x1", "1"},
            {"5", "3", "VIP birthday pack", "Diamond x500", "1"}};

    private static final String[][] GIFT_TYPES = {{"0", "All"}, {"1", "Newcomer"}, {"2", "Weekly"}, {"3", "VIP"}};

    private static final String[][] FAQ = {        // id, title, description
            {"1", "How do I bind my mobile?", "Open the user centre, profile, account binding, mobile."},
            {"2", "I forgot my password", "Use 'forgot password' on the login screen with your bound mobile."},
            {"3", "My top-up has not arrived", "Open a ticket with your order number and a receipt."},
            {"4", "How do I receive a gift code?", "Open the gift bag and tap a pack to receive its code."},
            {"5", "What does VIP give?", "VIP opens VIP packs and doubles daily rewards."},
            {"6", "How do I change my account name?", "Profile, account settings; you need your password."},
            {"7", "Can a guest keep the progress?", "Bind a mobile or a third-party account to keep it."}};

    private static final String[][] VIP_PLANS = {  // id, name, price, old price, period, product
            {"1", "VIP month", "4.99", "6.99", "month", "vip_month"},
            {"2", "VIP year", "49.99", "83.88", "year", "vip_year"}};

    private static final String[][] PROVIDERS = {{"1", "Facebook"}, {"2", "Line"}, {"3", "Google"}, {"4", "Mobile"}, {"5", "Twitter"}};

    /** Account types of the store exchange: transfer id, name, currency, units per USD; items id, money, usd. */
    private static final String[][] ACCOUNT_TYPES = {{"1", "Bank transfer", "TWD", "30"}, {"2", "Convenience store", "HKD", "7.8"}};
    private static final String[][] CHARGE_ITEMS = {{"1", "150", "5"}, {"2", "300", "10"}, {"3", "900", "30"}};

    private List<Object> menu;

    /** The user centre's tab menu that /config answers, as {id, state} pairs in order (state -1 hides); none: all five. */
    public synchronized void menu(int[]... idState) {
        menu = new ArrayList<>();
        for (int[] m : idState) menu.add(o("id", m[0], "state", m[1]));
    }

    private Map<String, Object> gameConfig() {
        return o("gameBackground", img("game_background"), "companyInformation", "Game platform service",
                "sdkBackGround", img("sdk_background"), "gamePackageDes", "Receive packs for your role here.",
                "googlePayNews", 0, "isTourist", 1,
                "menu", menu != null ? menu : list(o("id", 1, "state", 0), o("id", 2, "state", 0), o("id", 3, "state", 0),
                        o("id", 4, "state", 0), o("id", 5, "state", 0)),
                "isP", "0");
    }

    // ---------------------------------------------------------------- endpoints

    private void route(String path, Function<Req, Object> f) { routes.put(path, f); }

    private void routes() {
        // accounts
        route("/register", r -> {
            String name = r.s("user"), pass = r.s("pass");
            need(!name.isEmpty() && !pass.isEmpty(), "Enter account and password");
            need(pass.equals(r.s("verify")), "The passwords differ");
            need(byAccount(name) == null, "This account already exists");
            User u = newUser(name);
            u.account = name;
            u.pass = pass;
            return login(r, u, true);
        });
        route("/login", r -> {
            User u = byAccount(r.s("user"));
            need(u != null && u.pass != null && u.pass.equals(r.s("pass")), "Wrong account or password");
            return login(r, u, false);
        });
        route("/tourist", r -> {
            String device = r.s("idfa").isEmpty() ? r.s("device") : r.s("idfa");
            User u = users.get(guests.getOrDefault(device, ""));
            boolean created = u == null;
            if (created) {
                u = newUser("Guest" + (seq + 1));
                guests.put(device, u.uid);
            }
            return login(r, u, created);
        });
        route("/loginthird", r -> {
            String provider = r.s("login_type").toLowerCase(Locale.ROOT), openId = r.s("openid_login_type");
            need(!provider.isEmpty() && !openId.isEmpty(), "Sign-in failed");
            User u = byThird(provider, openId);
            boolean created = u == null;
            if (created) {
                u = newUser(r.s("nickname").isEmpty() ? provider + " user" : r.s("nickname"));
                u.third.put(provider, openId);
            }
            return login(r, u, created);
        });
        route("/sms", r -> {
            String mobile = digits(r.s("user")), type = r.s("type");
            need(mobile.length() >= 6, "Enter a valid mobile number");
            if ("reset".equals(type)) need(byMobile(mobile) != null, "This mobile is not bound to an account");
            if ("bind".equals(type)) need(byMobile(mobile) == null, "This mobile is already bound");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            smsCodes.put(type + ":" + mobile, code);
            lastSms.put(mobile, code);
            return o("time", 60, "type", type);
        });
        route("/mobile", r -> {
            String mobile = digits(r.s("user"));
            checkSms("login", mobile, r.s("code"));
            User u = byMobile(mobile);
            boolean created = u == null;
            if (created) {
                u = newUser(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 3));
                u.mobile = mobile;
            }
            return login(r, u, created);
        });
        route("/resets", r -> {
            String mobile = digits(r.s("user"));
            checkSms("reset", mobile, r.s("code"));
            need(!r.s("pass").isEmpty(), "Enter a new password");
            User u = byMobile(mobile);
            need(u != null, "This mobile is not bound to an account");
            u.pass = r.s("pass");
            if (u.account == null) u.account = mobile;
            return o("uid", u.uid);
        });
        route("/token", r -> {
            User u = r.user();
            return authUser(r, u, r.s("token"), false);
        });
        // config
        route("/api", r -> o("email", list("service@game.local"), "line", list("@game-line"), "time", System.currentTimeMillis() / 1000,
                "url", base, "WeChat", list("game_wechat"), "protocol", "The user agreement and the privacy policy apply to your account.", "fileSize", "10",
                "fb_id", "", "fb_token", "", "line_id", ""));
        route("/apiNew", r -> o("content", "Contact customer service",
                "list", list(o("images", img("email"), "name", "Email", "description", "service@game.local"),
                        o("images", img("line"), "name", "LINE", "description", "@game-line"),
                        o("images", img("wechat"), "name", "WeChat", "description", "game_wechat"))));
        route("/config", r -> gameConfig());
        route("/menuRed", r -> {
            User u = r.userOrNull();
            int sys = u == null ? 0 : u.sysMsgs.size() - u.sysRead;
            return o("list", o("1", "0", "2", String.valueOf(unreadChats(u)), "3", "0", "4", String.valueOf(sys), "5", "0"));
        });
        route("/role", r -> {
            User u = r.user();
            Map<String, String> role = new LinkedHashMap<>();
            role.put("uid", u.uid);
            for (String k : new String[]{"name", "server", "level", "gid", "area", "state"}) role.put(k, r.s(k));
            role.put("time", now());
            roles.add(role);
            return o("gid", r.s("gid"), "state", r.s("state"));
        });
        // payments
        route("/payments", r -> {
            List<Object> ls = new ArrayList<>();
            for (String[] c : CHANNELS) ls.add(o("payImg", "gopay".equals(c[0]) ? "gopay" : img("pay_" + c[0]), "payName", c[1], "payType", c[0], "payIsHalf", "0"));
            String money = r.s("money");
            try { money = new java.math.BigDecimal(money).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(); } catch (NumberFormatException ignored) { }
            return o("list", ls, "money", money);
        });
        route("/pay", r -> order(r, "pay"));
        route("/vippay", r -> order(r, "vip"));
        // gift bag and VIP
        route("/vipType", r -> {
            List<Object> ls = new ArrayList<>();
            for (String[] t : GIFT_TYPES) ls.add(o("name", t[1], "type_id", Integer.parseInt(t[0])));
            return ls;
        });
        route("/packageGameBanner", r -> o("list", list(o("id", 1, "type", "webview", "url", base + "/event.html", "images", img("banner"), "packageName", ""))));
        route("/package", r -> {
            User u = r.user();
            String type = r.s("type_id");
            List<Object> ls = new ArrayList<>();
            for (String[] g : GIFTS) if (type.isEmpty() || "0".equals(type) || type.equals(g[1]))
                ls.add(o("icon", img("gift"), "id", g[0], "info", g[3], "name", g[2], "pack_vip", g[4]));
            return o("gift", ls, "user", o("yztime", u.isVip() ? day(u.vipUntil) : "", "vip", u.isVip() ? 1 : 0, "yz", 0));
        });
        route("/gift", r -> {
            User u = r.user();
            String[] gift = null;
            for (String[] g : GIFTS) if (g[0].equals(r.s("id"))) gift = g;
            need(gift != null, "No such pack");
            need("0".equals(gift[4]) || u.isVip(), "This pack is for VIP only");
            String code = giftCodes.computeIfAbsent(u.uid + ":" + gift[0], k -> Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).toUpperCase(Locale.ROOT));
            return o("content", gift[3], "explain", "Enter the code in the game's settings to receive " + gift[2] + ".", "code", code);
        });
        route("/vipList", r -> {
            User u = r.user();
            List<Object> ls = new ArrayList<>();
            for (String[] v : VIP_PLANS) ls.add(o("id", v[0], "name", v[1], "description", "VIP for one " + v[4], "discount_info",
                    "Save " + new java.math.BigDecimal(v[3]).subtract(new java.math.BigDecimal(v[2])), "is_default", "1".equals(v[0]) ? "1" : "0",
                    "old_price", v[3], "period_type", v[4], "price", v[2], "product_id", v[5]));
            return o("content", list("VIP packs every month", "Double daily rewards", "VIP badge on the floating ball"),
                    "currency", "US$", "pack", u.isVip() ? "VIP until " + day(u.vipUntil) : "Open VIP to receive VIP packs",
                    "priceList", o("title", "Choose a plan", "btn", u.isVip() ? "Renew" : "Open", "agree", "I have read and agree to the ",
                            "agree1", "VIP service agreement", "agree2", "/vipAgreement.html", "list", ls),
                    "tips", u.isVip() ? "VIP until " + day(u.vipUntil) : "You are not a VIP yet", "title", "VIP",
                    "user", o("nick", u.nick, "userAvatarImages", img("avatar")));
        });
        // customer service
        Function<Req, Object> serviceMain = r -> {
            User u = r.userOrNull();
            List<Object> ls = new ArrayList<>();
            if (u != null) ls.add(o("id", "1", "images", img("online"), "name", "Online service", "description", "Open a ticket", "isMessage", String.valueOf(unreadChats(u))));
            ls.add(o("id", "2", "images", img("faq"), "name", "FAQ", "description", "Common questions", "isMessage", "0"));
            ls.add(o("id", "3", "images", img("line"), "name", "LINE", "description", "@game-line", "isMessage", "0"));
            ls.add(o("id", "4", "images", img("email"), "name", "Email", "description", "service@game.local", "isMessage", "0"));
            ls.add(o("id", "5", "images", img("wechat"), "name", "WeChat", "description", "game_wechat", "isMessage", "0"));
            return o("banner", img("service_banner"), "list", ls);
        };
        route("/serviceMainList", r -> { r.user(); return serviceMain.apply(r); });
        route("/serviceMainListNew", serviceMain);
        route("/serviceQuestionList", r -> {
            List<Object> ls = new ArrayList<>();
            for (String[] q : FAQ) ls.add(o("question_id", q[0], "title", q[1], "description", q[2]));
            return o("list", slice(ls, page(r), 5));
        });
        route("/serviceQuestionSearch", r -> {
            String s = r.s("search").toLowerCase(Locale.ROOT);
            List<Object> ls = new ArrayList<>();
            for (String[] q : FAQ) if (!s.isEmpty() && (q[1] + " " + q[2]).toLowerCase(Locale.ROOT).contains(s)) ls.add(o("question_id", q[0], "title", q[1]));
            return o("list", ls);
        });
        route("/serviceQuestionInfo", r -> {
            String[] q = faq(r.s("question_id"));
            User u = r.userOrNull();
            String who = u == null ? r.s("device") : u.uid;
            return o("info", o("title", q[1], "content", "<p>" + q[2] + "</p><p>Still stuck? Open a ticket in online service.</p>",
                    "types", votes.getOrDefault(who + ":" + q[0], "")));
        });
        route("/serviceQuestionInfoOperate", r -> {
            String[] q = faq(r.s("question_id"));
            need("1".equals(r.s("types")) || "2".equals(r.s("types")), "Choose helpful or not helpful");
            User u = r.userOrNull();
            votes.put((u == null ? r.s("device") : u.uid) + ":" + q[0], r.s("types"));
            return o("types", r.s("types"));
        });
        route("/serviceWorkOrderList", r -> {
            User u = r.user();
            List<Ticket> mine = new ArrayList<>();
            for (Ticket t : tickets.values()) if (t.uid.equals(u.uid)) mine.add(t);
            Collections.reverse(mine);
            int size = 10;
            try { size = Math.max(1, Integer.parseInt(r.s("pagesize"))); } catch (NumberFormatException ignored) { }
            List<Object> ls = new ArrayList<>();
            for (Ticket t : slice(mine, page(r), size)) ls.add(o("work_id", t.workId, "description", t.content,
                    "ordernum", "W" + t.workId, "state", t.state, "stateName", new String[]{"Waiting", "Handling", "Finished"}[Integer.parseInt(t.state)],
                    "avatarImages", img("service"), "date", t.date, "noReadNum", String.valueOf(unread(t)), "isLast", t == mine.get(mine.size() - 1)));
            return o("list", ls);
        });
        route("/serviceWorkOrderAdd", r -> {
            User u = r.user();
            need(!r.s("content").isEmpty(), "Describe your problem");
            List<String> media = new ArrayList<>();
            for (String m : r.s("media").split(",")) if (!m.trim().isEmpty()) media.add(fileUrl(m.trim()));
            Ticket t = new Ticket(next(), u.uid, r.s("content"), media, now());
            tickets.put(t.workId, t);
            return o("info", o("work_id", Long.parseLong(t.workId)));
        });
        route("/serviceWorkOrderChatInfo", r -> o("info", onLine(ticket(r, r.user()))));
        route("/serviceWorkOrderChatState", r -> {
            Ticket t = ticket(r, r.user());
            need("1".equals(r.s("state")) || "2".equals(r.s("state")), "Bad state");
            t.state = r.s("state");
            return o("work_id", t.workId, "state", t.state);
        });
        route("/serviceWorkOrderChatAdd", r -> {
            User u = r.user();
            Ticket t = ticket(r, u);
            need(!"2".equals(t.state), "This ticket is finished");
            String type = r.s("contenttype"), content = r.s("content");
            need(!content.isEmpty(), "Empty message");
            Map<String, Object> m = "2".equals(type) ? chat(t, u.uid, type, img("video_cover"), fileUrl(content), u.nick)
                    : chat(t, u.uid, type, "1".equals(type) ? fileUrl(content) : content, "", u.nick);
            t.chat.add(m);
            return o("list", chatList(t, List.of(m)));
        });
        route("/serviceWorkOrderChatListPre", r -> {
            Ticket t = ticket(r, r.user());
            long before = r.s("chat_id").isEmpty() ? Long.MAX_VALUE : chatNum(r.s("chat_id"));
            List<Map<String, Object>> older = new ArrayList<>();
            for (Map<String, Object> m : t.chat) if (chatNum(m.get("chat_id")) < before) older.add(m);
            older = new ArrayList<>(older.subList(Math.max(0, older.size() - 10), older.size()));
            return o("list", chatList(t, older), "readList", o(), "dataTime", 0, "info", onLine(t));
        });
        route("/serviceWorkOrderChatListNext", r -> {
            Ticket t = ticket(r, r.user());
            long after = r.s("chat_id").isEmpty() ? -1 : chatNum(r.s("chat_id"));
            List<Map<String, Object>> newer = new ArrayList<>();
            for (Map<String, Object> m : t.chat) if (chatNum(m.get("chat_id")) > after) newer.add(m);
            Map<String, Object> read = new LinkedHashMap<>();
            for (String id : r.s("noreadList").split(",")) for (Map<String, Object> m : t.chat)
                if (m.get("chat_id").equals(id.trim()) && "1".equals(m.get("isread"))) read.put(id.trim(), m.get("readContent"));
            return o("list", chatList(t, newer), "readList", read, "dataTime", 0, "info", onLine(t));
        });
        route("/imagesUpload", r -> {
            need(!r.files.isEmpty(), "No file");
            Map.Entry<String, byte[]> f = r.files.entrySet().iterator().next();
            String id = next();
            String ext = f.getKey().contains(".") ? f.getKey().substring(f.getKey().lastIndexOf('.')) : "";
            String name = "up" + id + ext.replaceAll("[^A-Za-z0-9.]", "");
            uploads.put(name, f.getValue());
            return o("info", o("file_id", id, "file_name", name));
        });
        // top-up and store exchange
        route("/payMain", r -> {
            r.user();
            List<Object> types = new ArrayList<>();
            for (String[] a : ACCOUNT_TYPES) {
                List<Object> items = new ArrayList<>();
                for (String[] c : CHARGE_ITEMS) items.add(o("id", a[0] + "-" + c[0], "name", c[2] + " USD", "money",
                        new java.math.BigDecimal(c[2]).multiply(new java.math.BigDecimal(a[3])).stripTrailingZeros().toPlainString(), "usd_money", c[2], "isCus", false));
                items.add(o("id", a[0] + "-cus", "name", "Custom", "money", "Custom", "usd_money", "", "isCus", true));
                types.add(o("name", a[1], "receiving", "Game Co.", "account", "ACC-" + a[0] + "-0001", "remark", "Put your uid in the transfer note",
                        "currency", a[2], "transfer_id", a[0], "isDefault", "1".equals(a[0]) ? "1" : "0", "moneyList", items));
            }
            return o("info", o("payDescriptionTitle", "How to top up", "payDescription",
                    "<p>Transfer the amount to the account shown, then attach the receipt and submit.</p>", "accountTypeList", types));
        });
        route("/payRate", r -> {
            String[] a = accountType(r.s("currency"), 2);
            java.math.BigDecimal money;
            try { money = new java.math.BigDecimal(r.s("money")); } catch (NumberFormatException e) { throw new Fail(FAIL, "Enter an amount"); }
            return o("info", o("usdMoney", money.divide(new java.math.BigDecimal(a[3]), 2, java.math.RoundingMode.HALF_UP).toPlainString(), "currencyUsd", "USD"));
        });
        route("/payAddNew", r -> {
            User u = r.user();
            String[] a = accountType(r.s("transfer_id"), 0);
            need(!r.s("pay_id").isEmpty(), "Choose an amount");
            java.math.BigDecimal total = java.math.BigDecimal.ZERO;
            List<String> content = new ArrayList<>();
            for (String item : r.s("pay_id").split(",")) {
                String[] idn = item.trim().split(":");
                if (idn[0].endsWith("-cus")) {
                    try { total = total.add(new java.math.BigDecimal(r.s("money"))); } catch (NumberFormatException e) { throw new Fail(FAIL, "Enter an amount"); }
                    content.add("Custom " + r.s("money") + " " + a[2]);
                    continue;
                }
                String[] c = null;
                for (String[] ci : CHARGE_ITEMS) if ((a[0] + "-" + ci[0]).equals(idn[0])) c = ci;
                need(c != null, "Unknown amount " + idn[0]);
                int n = idn.length > 1 ? Integer.parseInt(idn[1]) : 1;
                content.add(c[2] + " USD x" + n);
                total = total.add(new java.math.BigDecimal(c[2]).multiply(new java.math.BigDecimal(a[3])).multiply(java.math.BigDecimal.valueOf(n)));
            }
            List<String> pics = new ArrayList<>();
            for (String p : r.s("pic").split(",")) if (!p.trim().isEmpty()) pics.add(fileUrl(p.trim()));
            Transfer t = new Transfer(next(), u.uid, a[0], r.s("pay_id"), String.join(", ", content), total.stripTrailingZeros().toPlainString(), String.join(",", pics), now());
            transfers.add(t);
            return o("info", o("id", t.id, "money", t.money + " " + a[2]));
        });
        route("/transferPayList", r -> {
            User u = r.user();
            List<Object> ls = new ArrayList<>();
            for (int i = transfers.size() - 1; i >= 0; i--) {
                Transfer t = transfers.get(i);
                if (!t.uid.equals(u.uid)) continue;
                String[] a = accountType(t.transferId, 0);
                ls.add(o("order_no", "T" + t.id, "create_time", t.date, "account_name", a[1], "content", t.content,
                        "money", t.money + " " + a[2], "status", t.state, "status_name", new String[]{"Waiting", "Done", "Refused"}[Integer.parseInt(t.state)]));
            }
            return o("list", slice(ls, page(r), 10), "submitName", "Apply for top-up");
        });
        // profile
        route("/userMainCenter", r -> {
            User u = r.user();
            String[][] rows = {{"1", "Account settings"}, {"2", "Password"}, {"3", "Account binding"}, {"4", "Customer service"}, {"5", "Clear cache"}};
            List<Object> ls = new ArrayList<>();
            for (String[] row : rows) ls.add(o("id", row[0], "images", img("profile_" + row[0]), "name", row[1],
                    "description", "3".equals(row[0]) ? (u.third.size() + (u.mobile == null ? 0 : 1)) + " bound" : "", "type", "app", "url", ""));
            return o("userAvatarImages", img("avatar"), "systemMessageImages", img("messages"), "messageNum", u.sysMsgs.size() - u.sysRead,
                    "backgroundImages", img("profile_background"), "nick", u.nick, "currency", "US$", "money", "0.00", "uid", u.uid, "list", ls);
        });
        route("/systemMessageList", r -> {
            User u = r.user();
            List<Object> ls = new ArrayList<>();
            for (int i = u.sysMsgs.size() - 1; i >= 0; i--) ls.add(o("title", u.sysMsgs.get(i)[0], "avatarImages", img("messages"), "date", u.sysMsgs.get(i)[2], "content", u.sysMsgs.get(i)[1]));
            u.sysRead = u.sysMsgs.size();
            return o("list", slice(ls, page(r), 10));
        });
        route("/editPwdInfo", r -> {
            User u = r.user();
            return o("info", o("nick", u.account == null ? u.nick : u.account, "issetPwd", u.pass == null ? "0" : "1"));
        });
        route("/editAccount", r -> {
            User u = r.user();
            String name = r.s("nick");
            need(!name.isEmpty(), "Enter the new account name");
            if (u.pass == null) u.pass = r.s("pwd");
            else need(u.pass.equals(r.s("pwd")), "Wrong password");
            User other = byAccount(name);
            need(other == null || other == u, "This account already exists");
            u.account = name;
            u.nick = name;
            return o("nick", name);
        });
        route("/editPwd", r -> {
            User u = r.user();
            need(u.pass == null || u.pass.equals(r.s("old_pass")), "Wrong old password");
            need(!r.s("new_pass").isEmpty() && r.s("new_pass").equals(r.s("q_pass")), "The passwords differ");
            u.pass = r.s("new_pass");
            if (u.account == null) u.account = u.mobile != null ? u.mobile : u.uid;
            return o("nick", u.account);
        });
        route("/accountList", r -> {
            User u = r.user();
            List<Object> ls = new ArrayList<>();
            for (String[] pr : PROVIDERS) {
                String key = pr[1].toLowerCase(Locale.ROOT);
                boolean bound = "4".equals(pr[0]) ? u.mobile != null : u.third.containsKey(key);
                // islogin "1": the row offers binding (the client sends type=bind for it), "0": bound (it sends unbind)
                ls.add(o("id", pr[0], "noLogin", img(key + "_bound"), "logined", img(key + "_unbound"), "islogin", bound ? "0" : "1", "name", pr[1]));
            }
            return o("list", ls, "questionList", list(
                    o("id", "1", "title", "Why bind?", "description", "A bound account can sign in on any device."),
                    o("id", "2", "title", "Can I unbind?", "description", "Tap a bound account to unbind it.")));
        });
        route("/accountThird", r -> {
            User u = r.user();
            String provider = r.s("login_type").toLowerCase(Locale.ROOT), openId = r.s("openid_login_type");
            need(!provider.isEmpty(), "Choose an account type");
            if ("bind".equals(r.s("type"))) {
                need(!openId.isEmpty(), "Sign-in failed");
                User other = byThird(provider, openId);
                need(other == null || other == u, "This account is bound to another user");
                u.third.put(provider, openId);
            } else {
                need(u.third.containsKey(provider), "This account is not bound");
                u.third.remove(provider);
            }
            return o("type", r.s("type"), "login_type", provider);
        });
        route("/bind", r -> {
            User u = r.user();
            String mobile = digits(r.s("user"));
            checkSms("bind", mobile, r.s("code"));
            need(byMobile(mobile) == null, "This mobile is already bound");
            u.mobile = mobile;
            return o("mobile", mobile);
        });
    }

    private String[] faq(String id) {
        for (String[] q : FAQ) if (q[0].equals(id)) return q;
        throw new Fail(FAIL, "No such question");
    }

    /** An account type by transfer id (col 0) or currency (col 2). */
    private static String[] accountType(String v, int col) {
        for (String[] a : ACCOUNT_TYPES) if (a[col].equals(v)) return a;
        throw new Fail(FAIL, "Unknown account type");
    }

    private Map<String, Object> order(Req r, String kind) {
        User u = r.user();
        String[] channel = null;
        for (String[] c : CHANNELS) if (c[0].equals(r.s("pay"))) channel = c;
        need(channel != null, "Choose a payment method");
        if ("vip".equals(kind)) {
            boolean plan = false;
            for (String[] v : VIP_PLANS) plan |= v[0].equals(r.s("vip_id")) && v[2].equals(r.s("money"));
            need(plan, "Unknown VIP plan");
        }
        try { need(new java.math.BigDecimal(r.s("money")).signum() > 0, "Bad amount"); } catch (NumberFormatException e) { throw new Fail(FAIL, "Bad amount"); }
        Order o = new Order("P" + next(), u.uid, kind, r.p);
        orders.put(o.id, o);
        return o("mode", channel[2], "url", base + "/webpay?order=" + o.id, "referer", base, "order", o.id);
    }

    // ---------------------------------------------------------------- TikTok open API (the app's mythic_tiktok_api_url setting)

    /** An auth code (the one the TikTok stand-in granted) gets a token; the token's user is tiktok-CODE. */
    private void tiktok(HttpExchange ex, String path, String body, String authorization) throws IOException {
        Object reply;
        int status = 200;
        if ("/v2/oauth/token/".equals(path)) {
            // This stub turns any code, even an empty one, into a fresh access token. It ignores
            // client_key, client_secret, grant_type and redirect_uri, which TikTok's token
            // endpoint checks before it exchanges a code. A refresh_token grant posted here is
            // therefore handled as a new code exchange, and its open_id comes out as "tiktok-".
            String code = urlForm(body).getOrDefault("code", "");
            String token = "act." + Long.toHexString(RANDOM.nextLong());
            tiktokTokens.put(token, code);
            // The expiry fields are only reported. Each token stays in tiktokTokens and keeps
            // working as long as the server runs, whereas a TikTok access token stops working
            // after expires_in seconds.
            reply = o("open_id", "tiktok-" + code, "scope", "user.info.basic", "access_token", token, "expires_in", 86400,
                    "refresh_token", "rft." + Long.toHexString(RANDOM.nextLong()), "refresh_expires_in", 31536000, "token_type", "Bearer");
        } else if ("/v2/user/info/".equals(path)) {
            // This stub ignores the fields query parameter and always answers open_id, union_id,
            // avatar_url and display_name. TikTok's user info endpoint requires fields and returns
            // only the fields it names.
            String code = tiktokTokens.get(String.valueOf(authorization).replaceFirst("^Bearer ", ""));
            if (code == null) status = 401;
            reply = o("data", code == null ? o() : o("user", o("open_id", "tiktok-" + code, "union_id", "u-" + code,
                    "avatar_url", img("tiktok"), "display_name", "TikTok " + code)),
                    "error", o("code", code == null ? "access_token_invalid" : "ok", "message", code == null ? "The access token is invalid" : "", "log_id", next()));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- pages (GET)

    private void page(HttpExchange ex, String path, String query) throws IOException {
        Map<String, String> q = urlForm(query);
        if (path.startsWith("/img/")) {
            BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) im.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            send(ex, 200, "application/octet-stream", uploads.get(path.substring(9)));
            return;
        }
        if ("/webpay/result".equals(path)) {
            Order o = orders.get(q.getOrDefault("order", ""));
            String json = o == null ? GSON.toJson(o("order", q.get("order"), "paid", false, "state", "unknown"))
                    : GSON.toJson(o("order", o.id, "paid", o.paid, "state", o.paid ? "paid" : "unpaid"));
            send(ex, o == null ? 404 : 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title, body;
        switch (path) {
            case "/webpay":
            case "/conversion": {
                Order o = "/webpay".equals(path) ? orders.get(q.getOrDefault("order", "")) : null;
                if ("/conversion".equals(path)) {   // the custom pay page: its query is the SwapParam, the page makes (or finds) the order
                    if (q.containsKey("data")) q.putAll(GSON.<Map<String, String>>fromJson(decrypt(q.get("data"), md5(gameKey), md5(gameId).substring(8, 24)), new TypeToken<Map<String, String>>() {}.getType()));
                    if (q.containsKey("data")) q = open(path, q, webActions(path, query));
                    User u = users.get(q.getOrDefault("uid", ""));
                    if (u != null && u.uid.equals(sessions.get(q.getOrDefault("token", "")))) {
                        for (Order e : orders.values()) if (e.uid.equals(u.uid) && "custom".equals(e.kind) && e.gameOrder.equals(q.getOrDefault("order", ""))) o = e;
                        if (o == null) {
                            o = new Order("P" + next(), u.uid, "custom", q);
                            orders.put(o.id, o);
                        }
                    }
                }
                if (o == null) { title = "Order"; body = "<p id=\"state\">No such order.</p>"; break; }
                title = "Pay " + o.id;
                // Done asks the server for the order's state and reports it paid only when it is; Cancel reports not paid.
                body = "<p>" + esc(o.info) + "</p><p>Amount: " + esc(o.money) + "</p><p id=\"state\">" + (o.paid ? "paid" : "unpaid") + "</p>"
                        + "<button id=\"done\" onclick=\"done()\">Done</button> <button id=\"cancel\" onclick=\"Android.payResult(false)\">Cancel</button>"
                        + "<script>function done(){fetch('" + base + "/webpay/result?order=" + o.id + "').then(function(r){return r.json();})"
                        + ".then(function(j){document.getElementById('state').textContent=j.state;if(j.paid)Android.payResult(true);});}</script>";
                break;
            }
            case "/policy.html": title = "Privacy policy"; body = "<p>We keep your account data to run the game service.</p>"; break;
            case "/service.html": title = "Terms of service"; body = "<p>Use the game service fairly; payments are final once paid.</p>"; break;
            case "/registerProtocol.html": title = "Registration agreement"; body = "<p>One person, one account; keep your password safe.</p>"; break;
            case "/vipAgreement.html": title = "VIP service agreement"; body = "<p>VIP runs for the period bought and is not refunded.</p>"; break;
            case "/event.html": title = "Event"; body = "<p>This week's event: double rewards.</p>"; break;
            case "/download.html": title = "Download"; body = "<p>You have the latest version.</p>"; break;
            case "/channel/index.html":   // the U8 channel pay page: the user picks how to pay, the page hands it to the app
                title = "Order " + q.getOrDefault("orderID", "");
                body = "<p>User " + esc(q.get("userID")) + "</p>"
                        + "<button onclick='pay(\"1\")'>Alipay</button> <button onclick='pay(\"2\")'>WeChat</button> <button onclick='pay(\"\")'>Close</button>"
                        + "<script>function pay(u){Android.appAction(JSON.stringify({action:'10002',data:{userpay:u,delay:0}}));}</script>";
                break;
            default:
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

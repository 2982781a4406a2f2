// Local replacement for the app's backend, which can't be had: a small HTTPS server on the JDK alone
// (com.sun.net.httpserver). It serves the business API under /api/open/ with the app's envelope
// {code, message, data, timestamp, errorCode} (only code 200 is success), the feature-flag endpoint
// /api/features/{key}, placeholder images under /files/ and OCR uploads, on its own data: sessions
// and tokens it issues and checks, SMS codes it issues, logs and checks, orders it creates (never
// paid unless a test's own call pays them), and content read from stubs/backend/data.
// The app's hosts reach it through the JVM's settings: -Djdk.net.hosts.file=stubs/backend/hosts and
// -Djavax.net.ssl.trustStore=stubs/backend/tls/trust.p12 (password changeit).
// Run alone: java stubs/backend/java/backend/LocalBackend.java [port] [stubs/backend]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalBackend {
    public static final long ACCESS_TTL = 7200, REFRESH_TTL = 30L * 86400, SMS_TTL = 300;
    static final String API = "/api/open/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").withZone(ZoneOffset.UTC);
    /** The pay/submit paths the API serves, one a payment method. */
    static final Set<String> PAY_OPTIONS = Set.of("POST pay/submit/alipay-ai-subscription", "POST pay/submit/alipay-app",
            "POST pay/submit/alipay-app-sign", "POST pay/submit/alipay-page-sign", "POST pay/submit/wechat-app",
            "POST pay/submit/wechat-entrust-pay-sign", "POST pay/submit/wechat-entrust-app-sign");

    /** An account: a guest (no phone) or a user signed in by phone. */
    public static final class Account {
        public final String uid;
        public volatile String phone, nickname;
        /** The channel and distinct id of the device that asked for this account (its X-Channel and X-DistinctId headers). */
        public volatile String channel, distinctId;
        public volatile long vipEndSeconds;
        /** Set once an order of this account is paid; membership earned by rewards alone is FREE. */
        public volatile boolean paid;
        final List<Map<String, Object>> orders = new ArrayList<>(), agreements = new ArrayList<>(), rewardOrders = new ArrayList<>();
        Account(String uid, String phone) { this.uid = uid; this.phone = phone; this.nickname = "用户" + uid.substring(uid.length() - 4); }
        boolean vip() { return vipEndSeconds > now(); }
    }

    record Token(Account account, long expiresAt, boolean refresh) {}
    record SmsCode(String code, long expiresAt) {}

    private final Path dir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, SmsCode> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> ordersByNo = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Every SMS sent, phone and code, as the log an SMS gateway keeps. */
    public final List<String[]> smsLog = new ArrayList<>();
    /** Every attribution and feedback post, by path. */
    public final List<String> received = new ArrayList<>();
    private HttpsServer server;
    /** The voice-reading keys issued for the TTS endpoint (TtsSocketServer), with their expiry in seconds. */
    private final Map<String, Long> ttsKeys = new ConcurrentHashMap<>();
    /** The secrets of the Xunfei web-API keys among them, with which their web-socket URLs are signed. */
    private final Map<String, byte[]> xfyunSecrets = new ConcurrentHashMap<>();
    /**
     * The service voice-services/reading issues: VOLCENGINE_TTS, or XFYUN_IAT (the Xunfei web API
     * that TtsSocketServer also serves); -Dbackend.readingService or a test's own call picks it.
     */
    public volatile String readingService = System.getProperty("backend.readingService", "VOLCENGINE_TTS");
    /** Flag values that a test's own call sets over features.json's, as the flag service's operator would. */
    public final Map<String, Object> features = new ConcurrentHashMap<>();
    /** The update package that a test's own call publishes (IME_UPDATE_CONFIG in features names it), served under /updates/. */
    public volatile byte[] updatePackage;
    /**
     * The service voice-services/recognition issues: ALIYUN_NUI_ASR, XFYUN_IAT (SparkChain
     * credentials for the Xunfei SDK on the device), XFYUN_IAT_WEBSOCKET (a signed URL of the
     * vendor's IAT web API, whose stand-in in TtsSocketServer recognises nothing) or TENCENT_ASR (a temporary Tencent key); -Dbackend.recognitionService or a test's own call picks it.
     */
    public volatile String recognitionService = System.getProperty("backend.recognitionService", "ALIYUN_NUI_ASR");
    private TtsSocketServer tts;

    public LocalBackend(Path dir) { this.dir = dir; }

    static final long VOICE_TOKEN_TTL = 600;
    static long now() { return System.currentTimeMillis() / 1000; }

    /** A TLS context serving the key in the given PKCS12 file (password "changeit"). */
    static SSLContext tls(Path keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public LocalBackend start(InetSocketAddress address) throws Exception {
        SSLContext ssl = tls(dir.resolve("tls/server.p12"));
        server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
        try {
            tts = TtsSocketServer.start(dir, address.getPort(), k -> k != null && ttsKeys.getOrDefault(k, 0L) > now(),
                    k -> k != null && ttsKeys.getOrDefault(k, 0L) > now() ? xfyunSecrets.get(k) : null);
        } catch (Exception busy) {
            // A busy TTS port is waited for like the API's: this server gives its port back first.
            stop();
            throw busy;
        }
        return this;
    }

    /**
     * Starts on 127.0.0.1:443, where the hosts file points the app's HTTPS hosts. Test runs on one
     * machine share that port, so a busy port is waited for (up to two minutes).
     */
    public static LocalBackend startDefault() throws Exception {
        Path dir = Path.of(System.getProperty("backend.dir", "stubs/backend"));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("backend.port", 443));
        for (int attempt = 0; ; attempt++) {
            try {
                return new LocalBackend(dir).start(address);
            } catch (java.net.BindException busy) {
                if (attempt >= 240) throw busy;
                Thread.sleep(500);
            }
        }
    }

    public void stop() { if (tts != null) tts.stop(); server.stop(0); ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow(); }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/backend");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new LocalBackend(dir).start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        System.out.println("backend: https://127.0.0.1:" + port + API);
    }

    // ---- calls a test makes on its own ----

    /** Marks an order paid and extends its account's membership; only a test calls this. */
    public synchronized void payOrder(String orderNo) {
        Map<String, Object> order = ordersByNo.get(orderNo);
        Account account = (Account) order.get("_account");
        if (!"待支付".equals(order.get("status"))) throw new IllegalStateException(orderNo + " is " + order.get("status"));
        order.put("status", "支付成功");
        order.put("tradeTime", TIME.format(Instant.now()));
        account.paid = true;
        long from = Math.max(now(), account.vipEndSeconds);
        account.vipEndSeconds = from + 86400L * ((Number) order.get("_days")).intValue();
        for (Map<String, Object> ag : account.agreements) {
            if (orderNo.equals(ag.get("_orderNo"))) { ag.put("status", "已签约"); ag.put("signTime", order.get("tradeTime")); }
        }
    }

    /** Ends every access token now, as if their lifetime had passed. */
    public void expireAccessTokens() { tokens.replaceAll((k, t) -> t.refresh ? t : new Token(t.account, now() - 1, false)); }

    public Account accountOf(String accessToken) { Token t = tokens.get(accessToken); return t == null ? null : t.account; }

    public List<Map<String, Object>> orders() { return new ArrayList<>(ordersByNo.values()); }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { image(ex, path.substring(7)); return; }
            if (path.startsWith("/upload/")) { upload(ex, path.substring(8)); return; }
            if (path.startsWith("/dictionaries/")) { dictionary(ex, path.substring(14)); return; }
            if (path.startsWith("/skins/")) { skin(ex, path.substring(7)); return; }
            if (path.startsWith("/updates/")) { update(ex); return; }
            if (path.startsWith("/api/features/")) { features(ex); return; }
            if (!path.startsWith(API)) { send(ex, 404, "{}"); return; }
            Object body = readBody(ex);
            reply(ex, route(ex.getRequestMethod() + " " + path.substring(API.length()), ex, body));
        } catch (ApiError e) {
            reply(ex, e);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, new ApiError(500, 500, "server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** A non-success answer: the HTTP status and the envelope's code. */
    static final class ApiError extends RuntimeException {
        final int status, code;
        final String errorCode;
        ApiError(int status, int code, String message) { this(status, code, "E" + code, message); }
        ApiError(int status, int code, String errorCode, String message) { super(message); this.status = status; this.code = code; this.errorCode = errorCode; }
    }

    private Object route(String key, HttpExchange ex, Object body) throws IOException {
        switch (key) {
            case "POST auth/guest": { Account guest = newAccount(null);
                guest.channel = ex.getRequestHeaders().getFirst("X-Channel");
                guest.distinctId = ex.getRequestHeaders().getFirst("X-DistinctId");
                return issue(guest); }
            case "POST auth/refresh": return refresh(str(body, "refreshToken"));
            case "POST auth/logout": tokens.remove(String.valueOf(str(body, "refreshToken"))); return null;
            case "POST auth/sms/send": return sendSms(str(body, "phone"));
            case "POST auth/sms/login": return smsLogin(str(body, "phone"), str(body, "code"));
            case "POST auth/one-click-login": account(ex);
                throw new ApiError(200, 501, "本机号码一键登录暂不可用，请使用验证码登录");
            case "POST ocr/upload-url": return uploadUrl(body);
            case "POST ocr/recognize": return recognize(str(body, "imageUrl"));
            case "POST attribution/juliang/active": case "POST feedback":
                synchronized (received) { received.add(key + " " + Json.write(body)); } return null;
            // Speech recognition runs on the device (the Alibaba NUI stand-in): the account gets a
            // short-lived token for it, as the real service hands one out.
            case "POST voice-services/recognition": account(ex);
                if ("XFYUN_IAT".equals(recognitionService))
                    return map("serviceType", "XFYUN_IAT", "authorization", map("appId", TtsSocketServer.XFYUN_APP_ID, "apiKey", "xf-" + HexFormat.of().formatHex(bytes(16)),
                            "apiSecret", HexFormat.of().formatHex(bytes(32)), "expiredAt", TIME.format(Instant.ofEpochSecond(now() + VOICE_TOKEN_TTL))));
                // XFYUN_IAT_WEBSOCKET: the Xunfei grant for the vendor's IAT web API, a signed web-socket URL.
                if ("XFYUN_IAT_WEBSOCKET".equals(recognitionService)) {
                    String apiKey = HexFormat.of().formatHex(bytes(16));
                    byte[] secret = bytes(32);
                    xfyunSecrets.put(apiKey, secret);
                    ttsKeys.put(apiKey, now() + TtsSocketServer.XFYUN_TTL);
                    return map("serviceType", "XFYUN_IAT", "authorization", map("appId", TtsSocketServer.XFYUN_APP_ID, "websocketUrl",
                            TtsSocketServer.xfyunUrl(TtsSocketServer.IAT_HOST, TtsSocketServer.IAT_PATH, apiKey, secret),
                            "expiredAt", TIME.format(Instant.ofEpochSecond(now() + TtsSocketServer.XFYUN_TTL))));
                }
                if ("TENCENT_ASR".equals(recognitionService))
                    return map("serviceType", "TENCENT_ASR", "authorization", map("appId", "1", "secretId", "AKID" + HexFormat.of().formatHex(bytes(16)),
                            "secretKey", HexFormat.of().formatHex(bytes(16)), "token", HexFormat.of().formatHex(bytes(32)), "expiredAt", TIME.format(Instant.ofEpochSecond(now() + VOICE_TOKEN_TTL))));
                return map("serviceType", "ALIYUN_NUI_ASR", "authorization", map("apiKey", "st-" + HexFormat.of().formatHex(bytes(16)),
                        "expiresAt", System.currentTimeMillis() + VOICE_TOKEN_TTL * 1000));
            // Reading aloud in the cloud: a short-lived key for the TTS endpoint (TtsSocketServer) and its speakers.
            case "POST voice-services/reading": { account(ex);
                if ("XFYUN_IAT".equals(readingService)) {
                    // The Xunfei grant: a signed web-socket URL that lives five minutes, timed by this server's clock.
                    String apiKey = "xf-" + HexFormat.of().formatHex(bytes(16));
                    byte[] secret = bytes(32);
                    xfyunSecrets.put(apiKey, secret);
                    ttsKeys.put(apiKey, now() + TtsSocketServer.XFYUN_TTL);
                    return map("serviceType", "XFYUN_IAT", "authorization", map("appId", TtsSocketServer.XFYUN_APP_ID,
                                    "websocketUrl", TtsSocketServer.xfyunUrl(apiKey, secret), "serverTime", TIME.format(Instant.ofEpochSecond(now())),
                                    "expiredAt", TIME.format(Instant.ofEpochSecond(now() + TtsSocketServer.XFYUN_TTL))),
                            "voices", List.of(map("voiceName", "普通话", "voiceCode", "cmn", "sortOrder", 1), map("voiceName", "English", "voiceCode", "en_us", "sortOrder", 2)));
                }
                String ttsKey = "tts-" + HexFormat.of().formatHex(bytes(16));
                ttsKeys.put(ttsKey, now() + VOICE_TOKEN_TTL);
                return map("serviceType", "VOLCENGINE_TTS", "authorization", map("apiKey", ttsKey, "expiredAt", TIME.format(Instant.ofEpochSecond(now() + VOICE_TOKEN_TTL))),
                        "voices", List.of(map("voiceName", "普通话", "voiceCode", "cmn", "sortOrder", 1), map("voiceName", "English", "voiceCode", "en_us", "sortOrder", 2))); }
            default: break;
        }
        Account a = account(ex);
        switch (key) {
            case "GET home": case "GET member/page": case "GET tutorial": case "GET messages": case "GET phrases":
            case "GET home/chat-tags":
                return Json.parse(read(key.substring(4).replace('/', '-') + ".json"));
            case "GET app/config": { // its business date is today's in its time zone
                @SuppressWarnings("unchecked") Map<String, Object> config = (Map<String, Object>) Json.parse(read("app-config.json"));
                config.put("businessDate", java.time.LocalDate.now(java.time.ZoneId.of((String) config.get("timeZone"))).toString());
                return config; }
            case "GET ai/trial-status": return map("active", a.vip());
            case "GET pay/subscription/status": return map("subscribed", a.agreements.stream().anyMatch(g -> "已签约".equals(g.get("status"))), "vipLevel", a.vip() ? 1 : 0,
                    "vipStartTime", null, "vipEndTime", a.vipEndSeconds == 0 ? null : TIME.format(Instant.ofEpochSecond(a.vipEndSeconds)));
            case "GET pay/orders/detail": synchronized (this) { return new ArrayList<>(a.orders); }
            case "GET pay/subscription/detail": synchronized (this) { return new ArrayList<>(a.agreements); }
            case "POST pay/agreement/unsign": return unsign(a, str(body, "externalAgreementNo"));
            case "POST pay/refund": return refund(a, str(body, "orderNo"));
            case "POST home/chat-scripts/search": return search(body);
            case "GET v2/member/free-activity": return freeActivity(a);
            case "GET v2/rewards/assets": return assets(a);
            case "GET user/profile": return profile(a);
            case "POST user/profile/update":
                if (a.phone == null) throw new ApiError(200, 403, "FORMAL_USER_REQUIRED", "请先登录后再修改昵称");
                a.nickname = str(body, "nickname"); return profile(a);
            case "POST ad-reward/orders": return rewardOrder(a, body);
            default: break;
        }
        if (PAY_OPTIONS.contains(key)) return submit(a, key.substring(16), body);
        if (key.startsWith("POST ad-reward/orders/") && key.endsWith("/claim")) return claim(a, key.substring(22, key.length() - 6));
        throw new ApiError(404, 404, "no such path: " + key);
    }

    // ---- auth ----

    private Account newAccount(String phone) { return new Account("U" + HexFormat.of().formatHex(bytes(6)), phone); }

    private byte[] bytes(int n) { byte[] b = new byte[n]; random.nextBytes(b); return b; }

    private Map<String, Object> issue(Account a) {
        String access = HexFormat.of().formatHex(bytes(24)), refresh = HexFormat.of().formatHex(bytes(24));
        tokens.put(access, new Token(a, now() + ACCESS_TTL, false));
        if (a.phone != null) tokens.put(refresh, new Token(a, now() + REFRESH_TTL, true));
        return map("token", access, "refreshToken", a.phone == null ? null : refresh, "expiresInSeconds", ACCESS_TTL,
                "refreshTokenExpiresInSeconds", a.phone == null ? null : REFRESH_TTL, "userUid", a.uid, "phone", a.phone,
                "vipEndTime", a.vipEndSeconds == 0 ? null : TIME.format(Instant.ofEpochSecond(a.vipEndSeconds)));
    }

    private Object refresh(String refreshToken) {
        Token t = refreshToken == null ? null : tokens.remove(refreshToken);
        if (t == null || !t.refresh || t.expiresAt <= now()) throw new ApiError(401, 401, "登录已过期，请重新登录");
        return issue(t.account);
    }

    /** The account of the request's bearer token; a missing, unknown or expired one is a 401. */
    private Account account(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        Token t = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7)) : null;
        if (t == null || t.refresh || t.expiresAt <= now()) throw new ApiError(401, 401, "未登录或登录已过期");
        return t.account;
    }

    private Object sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new ApiError(200, 400, "手机号格式不正确");
        SmsCode last = smsCodes.get(phone);
        if (last != null && last.expiresAt - SMS_TTL + 60 > now()) throw new ApiError(200, 429, "发送过于频繁，请稍后再试");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new SmsCode(code, now() + SMS_TTL));
        synchronized (smsLog) { smsLog.add(new String[] {phone, code}); }
        System.out.println("backend: SMS code " + code + " to " + phone);
        return null;
    }

    private Object smsLogin(String phone, String code) {
        SmsCode sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || sent.expiresAt <= now()) throw new ApiError(200, 400, "验证码已失效，请重新获取");
        if (!sent.code.equals(code)) throw new ApiError(200, 400, "验证码错误");
        smsCodes.remove(phone);
        return issue(accountsByPhone.computeIfAbsent(phone, this::newAccount));
    }

    // ---- pay ----

    private synchronized Object submit(Account a, String option, Object body) throws IOException {
        String packageCode = str(body, "packageCode");
        Map<?, ?> plan = null;
        for (Object p : (List<?>) ((Map<?, ?>) Json.parse(read("member-page.json"))).get("packages")) {
            if (((Map<?, ?>) p).get("packageCode").equals(packageCode)) plan = (Map<?, ?>) p;
        }
        if (plan == null) throw new ApiError(200, 400, "套餐不存在");
        String orderNo = "O" + System.currentTimeMillis() + HexFormat.of().formatHex(bytes(3));
        boolean sign = option.contains("sign");
        String agreementNo = sign ? "A" + orderNo.substring(1) : null;
        String channel = option.startsWith("wechat") ? "WECHAT" : "ALIPAY";
        Map<String, Object> order = map("orderNo", orderNo, "planName", plan.get("planName"), "displayName", plan.get("planName"),
                "payMethod", channel.equals("WECHAT") ? "微信支付" : "支付宝", "tradeTime", TIME.format(Instant.now()),
                "amount", plan.get("price"), "refundRule", plan.get("refundRule"), "status", "待支付");
        order.put("_payOption", option.toUpperCase().replace('-', '_'));
        a.orders.add(order);
        ordersByNo.put(orderNo, order);
        order.put("_account", a);
        int unit = switch (String.valueOf(plan.get("durationUnit"))) { case "YEAR" -> 365; case "MONTH" -> 30; case "WEEK" -> 7; default -> 1; };
        order.put("_days", unit * (plan.get("durationValue") instanceof Number n ? n.intValue() : 30));
        if (sign) a.agreements.add(map("externalAgreementNo", agreementNo, "packageCode", packageCode, "status", "签约中", "signTime", null, "_orderNo", orderNo));
        Map<String, Object> payload = channel.equals("WECHAT")
                ? map("appid", "", "partnerid", "", "prepayid", "P" + orderNo, "noncestr", HexFormat.of().formatHex(bytes(8)),
                      "timestamp", String.valueOf(now()), "package", "Sign=WXPay", "sign", "")
                : map("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + plan.get("price"));
        if (sign) payload.put("outAgreementNo", agreementNo);
        return map("orderNo", orderNo, "externalOrderNo", null, "externalAgreementNo", agreementNo, "amount", plan.get("price"),
                "paymentChannel", channel, "payOption", order.get("_payOption"), "paymentType", plan.get("paymentType"), "paymentPayload", payload);
    }

    private synchronized Object unsign(Account a, String agreementNo) {
        for (Map<String, Object> ag : a.agreements) {
            if (ag.get("externalAgreementNo").equals(agreementNo)) { ag.put("status", "已解约"); return null; }
        }
        throw new ApiError(200, 400, "协议不存在");
    }

    /** Refunds a paid order of the account at once and takes back the membership days it gave. */
    private synchronized Object refund(Account a, String orderNo) {
        Map<String, Object> order = orderNo == null ? null : ordersByNo.get(orderNo);
        if (order == null || order.get("_account") != a || !"支付成功".equals(order.get("status"))) {
            throw new ApiError(200, 400, "订单不可退款");
        }
        order.put("status", "已退款");
        a.vipEndSeconds = Math.max(0, a.vipEndSeconds - 86400L * ((Number) order.get("_days")).intValue());
        return map("refundNo", "F" + orderNo.substring(1), "orderNo", orderNo, "refundAmount", order.get("amount"), "status", "SUCCESS");
    }

    // ---- rewards ----

    private Map<?, ?> activity() throws IOException { return (Map<?, ?>) Json.parse(read("free-activity.json")); }

    private synchronized Object freeActivity(Account a) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : activity().entrySet()) m.put((String) e.getKey(), e.getValue());
        int limit = ((Number) m.get("dailyLimit")).intValue(), left = Math.max(0, limit - claimedToday(a));
        m.put("remainingTimes", left);
        m.put("todayRemainingCount", left);
        m.put("limited", left == 0);
        return m;
    }

    private int claimedToday(Account a) {
        String today = TIME.format(Instant.now()).substring(0, 10);
        return (int) a.rewardOrders.stream().filter(o -> "CLAIMED".equals(o.get("status")) && String.valueOf(o.get("claimedAt")).startsWith(today)).count();
    }

    private Object assets(Account a) {
        return map("userUid", a.uid, "userType", a.phone == null ? "TOURIST" : "FORMAL", "phone", a.phone, "vip", a.vip(),
                "membershipType", !a.vip() ? "NONE" : a.paid ? "PAID" : "FREE", "vipExpireTime", a.vipEndSeconds == 0 ? null : TIME.format(Instant.ofEpochSecond(a.vipEndSeconds)),
                "businessDate", TIME.format(Instant.now()).substring(0, 10), "assetVersion", (long) a.rewardOrders.size(),
                "entitlementVersion", a.vipEndSeconds, "asOf", TIME.format(Instant.now()));
    }

    private Object profile(Account a) { return map("userUid", a.uid, "userType", a.phone == null ? "TOURIST" : "FORMAL", "nickname", a.nickname); }

    private synchronized Object rewardOrder(Account a, Object body) throws IOException {
        String requestId = str(body, "requestId");
        for (Map<String, Object> o : a.rewardOrders) {
            if (o.get("_requestId").equals(requestId)) { Map<String, Object> r = new LinkedHashMap<>(o); r.put("replayed", true); return clean(r); }
        }
        int left = ((Number) ((Map<?, ?>) freeActivity(a)).get("remainingTimes")).intValue();
        if (left == 0) throw new ApiError(200, 429, "今日次数已用完");
        Map<String, Object> o = map("orderNo", "R" + System.currentTimeMillis() + HexFormat.of().formatHex(bytes(3)),
                "sceneCode", str(body, "sceneCode"), "status", "CREATED", "adPlacementId", activity().get("adPlacementId"),
                "remainingTimes", left - 1, "expiresAt", TIME.format(Instant.now().plusSeconds(1800)), "replayed", false);
        o.put("_requestId", requestId);
        a.rewardOrders.add(o);
        return clean(new LinkedHashMap<>(o));
    }

    private synchronized Object claim(Account a, String orderNo) throws IOException {
        for (Map<String, Object> o : a.rewardOrders) {
            if (!o.get("orderNo").equals(orderNo)) continue;
            boolean replayed = "CLAIMED".equals(o.get("status"));
            long seconds = ((Number) activity().get("rewardMembershipSeconds")).longValue();
            if (!replayed) {
                a.vipEndSeconds = Math.max(now(), a.vipEndSeconds) + seconds;
                o.put("status", "CLAIMED");
                o.put("claimedAt", TIME.format(Instant.now()));
            }
            return map("orderNo", orderNo, "sceneCode", o.get("sceneCode"), "status", "CLAIMED", "replayed", replayed,
                    "awardedMembershipSeconds", replayed ? 0 : seconds, "vipExpireTime", TIME.format(Instant.ofEpochSecond(a.vipEndSeconds)),
                    "claimedAt", o.get("claimedAt"));
        }
        throw new ApiError(200, 404, "奖励订单不存在");
    }

    private static Map<String, Object> clean(Map<String, Object> m) { m.keySet().removeIf(k -> k.startsWith("_")); return m; }

    // ---- AI reply scripts ----

    private Object search(Object body) throws IOException {
        List<?> tagIds = body instanceof Map<?, ?> m && m.get("tagIds") instanceof List<?> l ? l : List.of();
        // The app asks for a persona's tone on a last line ("请以X的语气进行回复"): the tag's scripts answer the text above it.
        String input = String.valueOf(str(body, "inputText")).replaceFirst("\n请以[^\n]+的语气进行回复$", "");
        List<Object> candidates = new ArrayList<>();
        for (Object s : (List<?>) Json.parse(read("chat-scripts.json"))) {
            Map<?, ?> script = (Map<?, ?>) s;
            boolean tagged = tagIds.isEmpty() || tagIds.stream().anyMatch(t -> new java.math.BigDecimal(String.valueOf(t)).longValue() == ((Number) script.get("tagId")).longValue());
            if (tagged) candidates.add(String.valueOf(script.get("text")).replace("{input}", input));
        }
        return map("requestId", HexFormat.of().formatHex(bytes(8)), "candidates", candidates);
    }

    // ---- OCR uploads and files ----

    private Object uploadUrl(Object body) {
        String id = HexFormat.of().formatHex(bytes(8)) + "-" + String.valueOf(str(body, "fileName")).replaceAll("[^A-Za-z0-9._-]", "");
        return map("uploadUrl", "https://content.example/upload/" + id, "imageUrl", "https://content.example/upload/" + id,
                "uploadHeaders", map("Content-Type", str(body, "contentType")), "expiresAt", TIME.format(Instant.now().plusSeconds(600)));
    }

    private void upload(HttpExchange ex, String id) throws IOException {
        if (ex.getRequestMethod().equals("PUT")) { uploads.put(id, ex.getRequestBody().readAllBytes()); send(ex, 200, "{}"); return; }
        byte[] data = uploads.get(id);
        if (data == null) { send(ex, 404, "{}"); return; }
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    /** Recognises an uploaded image with Debian's tesseract-ocr (Simplified Chinese and English). */
    private Object recognize(String imageUrl) throws IOException {
        int at = imageUrl == null ? -1 : imageUrl.indexOf("/upload/");
        byte[] data = at < 0 ? null : uploads.get(imageUrl.substring(at + 8));
        if (data == null) throw new ApiError(200, 404, "图片不存在");
        Path image = Files.createTempFile("ocr", ".img");
        try {
            Files.write(image, data);
            Process p = new ProcessBuilder("tesseract", image.toString(), "stdout", "-l", "chi_sim+eng").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new ApiError(200, 500, "文字识别失败");
            List<String> lines = new ArrayList<>();
            for (String line : text.split("\n")) if (!line.isBlank()) lines.add(line.strip());
            return map("fullText", String.join("\n", lines), "lines", lines);
        } catch (InterruptedException e) {
            throw new ApiError(200, 503, "文字识别服务暂不可用");
        } finally {
            Files.deleteIfExists(image);
        }
    }

    /** A placeholder image: one solid colour taken from the name, 64 x 64 PNG. */
    private void image(HttpExchange ex, String name) throws IOException {
        ByteArrayOutputStream out = solidPng(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(name.hashCode()) + "\"");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    private static ByteArrayOutputStream solidPng(Color color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out;
    }

    /**
     * A skin package (.oes, a zip) built at request time from data/skins/{id}/: the folder's files,
     * the keyboard background and the preview drawn as solid images of the document's keyboard
     * colour (the preview is PNG data under the manifest's fixed name: no WebP encoder here), and
     * manifest.json with every file's size and SHA-256 added.
     */
    @SuppressWarnings("unchecked")
    private void skin(HttpExchange ex, String name) throws Exception {
        Path skins = dir.resolve("data/skins"), folder = skins.resolve(name.replaceFirst("\\.oes$", "")).normalize();
        if (!name.endsWith(".oes") || !skins.normalize().equals(folder.getParent()) || !Files.isDirectory(folder)) { send(ex, 404, "{}"); return; }
        Map<String, Object> manifest = (Map<String, Object>) Json.parse(Files.readString(folder.resolve("manifest.json")));
        Map<String, byte[]> files = new java.util.TreeMap<>();
        try (var walk = Files.walk(folder)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                String path = folder.relativize(file).toString().replace('\\', '/');
                if (!path.equals("manifest.json")) files.put(path, Files.readAllBytes(file));
            }
        }
        Map<String, Object> keyboard = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) Json.parse(
                new String(files.get((String) manifest.get("entry")), StandardCharsets.UTF_8))).get("surfaces")).get("keyboard");
        byte[] png = solidPng(Color.decode((String) keyboard.get("color"))).toByteArray();
        files.putIfAbsent((String) manifest.get("preview"), png);
        if (keyboard.get("background") instanceof Map<?, ?> background) files.putIfAbsent((String) background.get("asset"), png);
        List<Object> digests = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            digests.add(map("path", f.getKey(), "mime", f.getKey().endsWith(".json") ? "application/json" : "image/png", "size", f.getValue().length,
                    "sha256", HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(f.getValue()))));
        }
        manifest.put("files", digests);
        files.put("manifest.json", Json.write(manifest).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new java.util.zip.ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    /**
     * The dictionary downloads: catalog.json lists the packs of data/dictionaries/catalog.json with
     * each archive's URL, size and SHA-256, computed from the file served; other names are the archives.
     */
    @SuppressWarnings("unchecked")
    private void dictionary(HttpExchange ex, String name) throws Exception {
        Path dicts = dir.resolve("data/dictionaries");
        if (!name.equals("catalog.json")) {
            Path file = dicts.resolve(name).normalize();
            if (!file.getParent().equals(dicts.normalize()) || !name.endsWith(".zip") || !Files.isRegularFile(file)) { send(ex, 404, "{}"); return; }
            byte[] bytes = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            return;
        }
        Map<String, Object> catalog = (Map<String, Object>) Json.parse(read("dictionaries/catalog.json"));
        List<Object> entries = new ArrayList<>();
        for (Object item : (List<Object>) catalog.get("entries")) {
            Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) item);
            String file = (String) entry.remove("file");
            byte[] bytes = Files.readAllBytes(dicts.resolve(file));
            entry.put("archiveUrl", "https://downloads.example/dictionaries/" + file);
            entry.put("archiveSha256", HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(bytes)));
            entry.put("downloadSize", bytes.length);
            entries.add(entry);
        }
        catalog.put("entries", entries);
        send(ex, 200, Json.write(catalog));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private void features(HttpExchange ex) throws IOException {
        Map<String, Object> all = (Map<String, Object>) Json.parse(read("features.json"));
        features.forEach((key, value) -> ((Map<String, Object>) all.get("features")).put(key, map("defaultValue", value)));
        send(ex, 200, Json.write(all));
    }

    /** The published update package (any name under /updates/), or 404 while there is none. */
    private void update(HttpExchange ex) throws IOException {
        byte[] body = updatePackage;
        if (body == null) { send(ex, 404, "{}"); return; }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private String read(String file) throws IOException { return Files.readString(dir.resolve("data").resolve(file)); }

    private static Object readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? null : Json.parse(text);
    }

    private static String str(Object body, String key) {
        Object v = body instanceof Map<?, ?> m ? m.get(key) : null;
        return v == null ? null : String.valueOf(v);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void reply(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, Json.write(map("code", 200, "message", "success", "data", data, "timestamp", System.currentTimeMillis(), "errorCode", null)));
    }

    private static void reply(HttpExchange ex, ApiError e) throws IOException {
        send(ex, e.status, Json.write(map("code", e.code, "message", e.getMessage(), "data", null,
                "timestamp", System.currentTimeMillis(), "errorCode", e.errorCode)));
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Just enough JSON for the API: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String s;
        private int i;
        private Json(String s) { this.s = s; }

        static Object parse(String text) { Json j = new Json(text); Object v = j.value(); j.ws(); if (j.i != text.length()) throw j.err(); return v; }

        private RuntimeException err() { return new ApiError(400, 400, "bad JSON at " + i); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        private Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); if (!eat(':')) throw err(); m.put(k, value()); } while (eat(','));
                if (!eat('}')) throw err();
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do { l.add(value()); } while (eat(','));
                if (!eat(']')) throw err();
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"}) {
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw err();
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(b, v); return b.toString(); }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Boolean || v instanceof Number) { b.append(v); return; }
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (String.valueOf(e.getKey()).startsWith("_")) continue;
                    if (!first) b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
                return;
            }
            if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(b, l.get(k)); }
                b.append(']');
                return;
            }
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}

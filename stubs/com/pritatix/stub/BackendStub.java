/*
 * Stand-in for the game company's servers: the SDK config server, the login, account, pay and
 * help servers, the log monitor, the event-report (shushu) collector, the device-ip service and
 * the static protocol/area file host. One small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver), and the same handlers over https on the next port (StubTls), state kept
 * in memory. Nothing here talks to any other host.
 *
 * Every base URL of the served SdkConfig points at this server, each under its own first path
 * segment (/login, /account, /pay, ...), so calls whose path the SDK leaves blank still reach a
 * known handler (the base itself). Unknown paths answer 404.
 */
package com.pritatix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * In-memory backend for local runs and tests.
 * <p>
 * Use {@link #start(int)} / {@link #stop()} (port {@link #DEFAULT_PORT} is the one the shipped
 * sdk.properties names), or run {@link #main(String[])} alone; {@code main print-properties}
 * prints the properties lines whose encrypted SdkConfig matches what this server serves.
 * <p>
 * Handlers are registered per service (the first path segment of a base URL) and path, see
 * {@link #registerDefaults()}; {@link #route(String, String, Handler)} adds more.
 */
public class BackendStub {

    /** Port used by the shipped sdk.properties */
    public static final int DEFAULT_PORT = 18080;
    /** Game code, version and channel used by the shipped sdk.properties */
    public static final String GAME = "ptxdemo";
    public static final String GAME_VERSION = "1";
    public static final String CHANNEL_NO = "110001";

    /** Envelope status: success */
    static final String OK = "0";

    private static final String TAG = "[BackendStub] ";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer sServer;
    /** https side on port + 1 (the help server, which the SDK reaches over https only) */
    private static HttpServer sTlsServer;
    private static ExecutorService sExecutor;
    private static int sPort = DEFAULT_PORT;

    /** base path (first segment) -> service name; backups map onto the main service */
    private static final Map<String, String> BASES = new LinkedHashMap<>();
    /** "service path" -> handler; a path ending in '*' matches by prefix */
    private static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    /** Guards all state below and the route table */
    private static final Object LOCK = new Object();

    static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();   // username -> account
    static final Map<String, String> SIDS = new HashMap<>();              // sid -> username
    static final Map<String, String> TOKENS = new HashMap<>();            // token -> sid
    static final Map<String, String> SMS_CODES = new HashMap<>();         // phone -> last code
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();       // pritatixNo -> order
    private static final Map<String, String> PAY_LOGIN = new HashMap<>();         // username -> amount (fen) to pay before login
    /** Areas of overseas numbers (area code -> name), served as /area/area.json */
    static final Map<String, String> AREAS = new LinkedHashMap<>();
    /** Version of that list: above the "1" an install starts with, so the SDK downloads it */
    private static final String AREA_VERSION = "2";
    private static long sNextUid = 100001;
    private static long sNextOrder = 1;
    private static int sGuestCount = 0;

    static {
        base("login", "login", "login_bk1", "login_bk2");
        base("account", "account");
        base("pay", "pay", "pay_bk1", "pay_bk2");
        base("help", "help");
        base("logmonitor", "logmonitor");
        base("config", "config");
        base("shushu", "shushu");
        base("ip", "ip");
        NativeSupport.register();
        base("survey", "survey");
        base("protocols", "protocols");
        base("area", "area");
        base("api", "api");
        for (String area : new String[]{"86 中国大陆", "852 中国香港", "853 中国澳门", "886 中国台湾", "1 美国/加拿大",
                "44 英国", "81 日本", "82 韩国", "65 新加坡", "60 马来西亚"}) {
            AREAS.put(area.split(" ")[0], area.split(" ")[1]);
        }
        registerDefaults();
        PlugStub.register();
        LoginStub.register();
        seedAccounts();
    }

    /** One route of the handler table */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    // ------------------------------------------------------------------ life cycle

    /**
     * Starts the server on 127.0.0.1:port (no-op when already running on that port).
     */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            if (sPort == port) {
                return;
            }
            stop();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendStub::serve);
        sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(sExecutor);
        server.start();
        sServer = server;
        sPort = port;
        log("listening on http://127.0.0.1:" + port);
        sTlsServer = StubTls.start(port + 1, BackendStub::serve, sExecutor);
    }

    /**
     * Stops the server; state in memory is kept (see {@link #reset()}).
     */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
        if (sTlsServer != null) {
            sTlsServer.stop(0);
            sTlsServer = null;
        }
        if (sExecutor != null) {
            sExecutor.shutdownNow();
            sExecutor = null;
        }
    }

    /**
     * Clears accounts, sessions, SMS codes and orders, then puts back the seed account.
     */
    public static void reset() {
        synchronized (LOCK) {
            ACCOUNTS.clear();
            SIDS.clear();
            TOKENS.clear();
            SMS_CODES.clear();
            ORDERS.clear();
            PAY_LOGIN.clear();
            sNextUid = 100001;
            sNextOrder = 1;
            sGuestCount = 0;
            LoginStub.reset();
            seedAccounts();
        }
    }

    public static int getPort() {
        return sPort;
    }

    /**
     * Runs the server alone: {@code BackendStub [port]}, or {@code BackendStub print-properties [port]}
     * to print the sdk.properties lines for that port.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "print-properties".equals(args[0])) {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
            System.out.println(propertiesLines(port));
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        log("SdkConfig token " + MD5Util.getMD5(encryptedSdkConfig(port) + BaseConstantUtil.G_1));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ config

    /** http://127.0.0.1:port */
    static String host(int port) {
        return "http://127.0.0.1:" + port;
    }

    /**
     * The SdkConfig JSON this server stands for: all base URLs on 127.0.0.1:port; list entries are
     * {name, value} with value a JSON string, as SdkConfig.Config holds it.
     */
    public static String sdkConfigJson(int port) {
        String h = host(port);
        JsonObject c = new JsonObject();
        c.addProperty("loginUrl", h + "/login");
        c.addProperty("backupLoginUrl1", h + "/login_bk1");
        c.addProperty("backupLoginUrl2", h + "/login_bk2");
        c.addProperty("accountUrl", h + "/account");
        c.addProperty("payUrl", h + "/pay");
        c.addProperty("backupPayUrl1", h + "/pay_bk1");
        c.addProperty("backupPayUrl2", h + "/pay_bk2");
        c.addProperty("helpUrl", "https://127.0.0.1:" + (port + 1) + "/help");
        c.addProperty("logmonitorUrl", h + "/logmonitor");
        c.addProperty("surveyUrl", h + "/survey");
        c.addProperty("recordBattery", "0");
        c.addProperty("checkSim", "0");

        Map<String, Object> urlApis = new LinkedHashMap<>();
        urlApis.put("getAdultInfo", "/aes/user/get_adult_info");

        Map<String, Object> channels = new LinkedHashMap<>();
        channels.put("pritatix", map("payLevel", "1", "gmPhoneNum", "0000-0000000", "askSetPwd", "1",
                "guestLogin", "3", "aliQr", "1", "wechatQr", "1", "tapLoginIsOpen", "0",
                "loginRetry", "1", "payRetry", "1", "supportOversea", "1", "verifyType", PlugStub.sVerifyType,
                // one-click login keys of the app (package name), per carrier
                "com.lorvario.dungeon.mm.pritatix", GSON.toJson(map("ydAppId", "stub-yd-app", "ydAppKey", "stub-yd-key",
                        "ydAppSecret", "stub-yd-secret", "ltAppId", "stub-lt-app", "ltAppKey", "stub-lt-key",
                        "ltAppSecret", "stub-lt-secret", "dxAppId", "stub-dx-app", "dxAppSecret", "stub-dx-secret"))));

        Map<String, Object> plugs = new LinkedHashMap<>();
        plugs.put("ipCheck", map("isNeedCheck", "0"));
        plugs.put("hart", map("hart", "1"));
        plugs.put("openOtherApp", map("isOpen", "0"));
        plugs.put("deviceIp", map("switch", "1", "ipUrl", h + "/ip/gameCode", "backupUrl", h + "/ip/backup",
                "defaultIp", "127.0.0.1"));
        plugs.put("shushu", map("sdkReportSwitch", "1", "sdkAppId", "stub-sdk-app", "sdkReportUrl", h + "/shushu/sync",
                "gameAppId", "stub-game-app", "gameReportUrl", h + "/shushu/sync"));
        plugs.put("lthelper", map("kfType", "1", "kfUrl", h + "/help/kf", "loginUseWebCustomer", "0"));
        plugs.put("wechath5", map("payResult", "/sdk/pay/v2/get_pay_login_result",
                "payLoginResult", "/sdk/pay!getPayLoginResult.action"));

        Map<String, Object> payWays = new LinkedHashMap<>();
        payWays.put("alipay", map("open", "1"));
        payWays.put("wechatpay", map("open", "1"));
        payWays.put("alipayqr", map("open", "1"));
        payWays.put("wechatpayqr", map("open", "1"));

        PlugStub.config(c, urlApis, plugs, h);
        c.add("urlApis", configList(urlApis));
        c.add("channels", configList(channels));
        plugs.putAll(NativeSupport.plugConfigs());
        c.add("plugs", configList(plugs));
        c.add("payWays", configList(payWays));
        return GSON.toJson(c);
    }

    /** DES (config key) of {@link #sdkConfigJson(int)}: the value of key {@value #GAME} in sdk.properties */
    public static String encryptedSdkConfig(int port) {
        return DesUtil.encryptConfig(sdkConfigJson(port));
    }

    /** The sdk.properties text for this server */
    public static String propertiesLines(int port) {
        StringBuilder sb = new StringBuilder();
        sb.append("sdkConfigUrl=").append(host(port)).append("/config\n");
        sb.append(GAME).append("_version=").append(GAME_VERSION).append('\n');
        sb.append(GAME).append('=').append(encryptedSdkConfig(port)).append('\n');
        return sb.toString();
    }

    private static com.google.gson.JsonArray configList(Map<String, Object> entries) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", e.getKey());
            Object v = e.getValue();
            item.addProperty("value", v instanceof String ? (String) v : GSON.toJson(v));
            list.add(item);
        }
        return list;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    // ------------------------------------------------------------------ handler table

    /**
     * Maps base path segments onto one service name.
     */
    public static void base(String service, String... segments) {
        synchronized (LOCK) {
            for (String s : segments) {
                BASES.put(s, service);
            }
        }
    }

    /**
     * Adds or replaces a route. path is what follows the base (e.g. "/sdk/login.do"), "" for the
     * base itself; a trailing '*' matches any path with that prefix.
     */
    public static void route(String service, String path, Handler handler) {
        synchronized (LOCK) {
            ROUTES.put(service + " " + path, handler);
        }
    }

    /** The handler a route holds, null when none (so a route can be wrapped) */
    static Handler routeOf(String service, String path) {
        synchronized (LOCK) {
            return ROUTES.get(service + " " + path);
        }
    }

    private static void registerDefaults() {
        // config server
        route("config", "/*", BackendStub::remoteConfig);

        // login server
        route("login", "/sdk/login.do", req -> passwordLogin(req, false));
        route("login", "/sdk/guest_login.do", req -> passwordLogin(req, true));
        route("login", "/sdk/check_login.do", req -> checkLogin(req, false));
        route("login", "/sdk/guest_check_login.do", req -> checkLogin(req, true));
        route("login", "/sdk/guest_reg.do", BackendStub::guestRegister);
        route("login", "/sdk/code_login.do", BackendStub::codeLogin);
        route("login", "/sdk/quick_upgrade.do", BackendStub::guestBindIdCard);
        // Every TapTap bind request is refused with status 10030, whatever its parameters, whereas
        // the login server this stands in for performs the binding.
        route("login", "/sdk/taptap_bind.do", req -> Reply.fail("10030", "本地服务不支持该登录方式"));

        // account server
        route("account", "/aes/message/send_phone_code", BackendStub::sendPhoneCode);
        route("account", "/aes/message/send_oversea_code", BackendStub::sendOverseaCode);
        route("account", "/aes/user/check_user_exists", BackendStub::checkUserExists);
        route("account", "/aes/user/set_pwd", BackendStub::setPwd);
        route("account", "/aes/user/modify_pwd", BackendStub::modifyPwd);
        route("account", "/aes/phone/get_bind_status", BackendStub::phoneBindStatus);
        route("account", "/aes/phone/bind", BackendStub::bindPhone);
        route("account", "/aes/id_card/get_bind_status", BackendStub::idCardBindStatus);
        route("account", "/aes/id_card/bind_idcard", req -> bindIdCard(req, false));
        route("account", "/aes/id_card/code_bind", req -> bindIdCard(req, true));
        route("account", "/aes/id_card/modify_wallow", req -> bindIdCard(req, true));
        route("account", "/aes/user/get_adult_info", BackendStub::adultInfo);

        // pay server (payments never complete)
        route("pay", "/sdk/pay!checkWallow.action", BackendStub::checkWallow);
        route("pay", "/sdk/pay!createOrder.action", req -> createOrder(req, false));
        route("pay", "/sdk/pay/v2/create_order", req -> createOrder(req, true));
        route("pay", "/sdk/pay!getResult.action", BackendStub::payResult);
        route("pay", "/sdk/pay/v2/get_pay_result", BackendStub::payResult);
        route("pay", "/sdk/pay!getPayLoginResult.action", BackendStub::payResult);
        route("pay", "/sdk/pay/v2/get_pay_login_result", BackendStub::payResult);
        route("pay", "/page/*", BackendStub::payPage);

        // help server (parents' consent)
        route("help", "/sdk/accompany/phone_code.do", BackendStub::sendPhoneCode);
        route("help", "/sdk/accompany/add_guarder.do", BackendStub::addGuarder);
        route("help", "/kf", req -> Reply.text("text/html", page("客服中心", "本地服务没有客服。")));

        // log monitor (its other logs are PlugStub's)
        route("logmonitor", "/api/log_report!gdprAgreeLog.action", BackendStub::logSuccess);

        // device ip, survey page
        route("ip", "/backup", req -> Reply.text("text/javascript",
                "var returnCitySN = {\"cip\": \"" + req.remoteIp + "\", \"cname\": \"LOCAL\"};"));
        route("ip", "/*", req -> Reply.json("{\"ip\":\"" + req.remoteIp + "\"}"));
        route("survey", "", req -> Reply.text("text/html", page("问卷", "本地服务没有问卷内容。")));

        // area config, the overseas switch on with a list newer than the SDK's (the protocol texts and
        // switch file are PlugStub's)
        route("area", "/config.json", req -> Reply.json("{\"open\":\"1\",\"ver\":\"" + AREA_VERSION + "\",\"url\":\""
                + host(sPort) + "/area/area.json\"}"));
        route("area", "/area.json", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, String> e : AREAS.entrySet()) {
                list.add(map("area", e.getKey(), "name", e.getValue()));
            }
            return Reply.json(GSON.toJson(list));
        });
    }

    private static void seedAccounts() {
        Account a = newAccount("test001", false);
        a.password = "test123456";
        a.phone = "13800000000";
        a.realName = "测试用户";
        a.idCard = "110101199001011237";
        seedPayAccounts();
        PlugStub.seed();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getRawPath();
        try {
            Req req = Req.parse(ex);
            Handler handler;
            synchronized (LOCK) {
                handler = find(req);
            }
            if (handler == null) {
                log(req.method + " " + path + " -> 404");
                reply = Reply.notFound();
            } else {
                synchronized (LOCK) {
                    reply = handler.handle(req);
                }
                log(req.method + " " + path + " " + req.params + " -> " + reply.code + " " + abbreviate(reply.body));
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            reply = new Reply(500, "text/plain; charset=utf-8", "server error");
        }
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    private static Handler find(Req req) {
        String raw = req.fullPath;
        String rest = raw.startsWith("/") ? raw.substring(1) : raw;
        int slash = rest.indexOf('/');
        String first = slash < 0 ? rest : rest.substring(0, slash);
        String service = BASES.get(first);
        if (service == null) {
            return null;
        }
        String sub = slash < 0 ? "" : rest.substring(slash);
        if ("/".equals(sub)) {
            sub = "";
        }
        req.service = service;
        req.path = sub;
        Handler h = ROUTES.get(service + " " + sub);
        if (h != null) {
            return h;
        }
        for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && (service + " " + sub).startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    /** A parsed request: parameters come from the query, a form, a JSON body or an AES body */
    public static class Req {
        public String method;
        public String fullPath;
        /** Service the base path maps to, and the path after the base */
        public String service;
        public String path;
        public String body;
        /** The body as sent (multipart uploads) */
        public byte[] rawBody;
        public String remoteIp;
        /** True when the body was AES text */
        public boolean encrypted;
        public final Map<String, String> params = new LinkedHashMap<>();

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.fullPath = ex.getRequestURI().getPath();
            r.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.rawBody = ex.getRequestBody().readAllBytes();
            r.body = new String(r.rawBody, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
            String body = r.body.trim();
            if (body.isEmpty()) {
                return r;
            }
            if (body.startsWith("{")) {
                putJson(body, r.params);
            } else if (body.startsWith("params=")) {
                // "params=" + JSON, sent with or without URL encoding
                String value = body.substring("params=".length());
                if (!putJson(value, r.params)) {
                    putJson(urlDecode(value), r.params);
                }
                r.params.put("params", value);
            } else if (type.contains("x-www-form-urlencoded") && body.contains("=")) {
                parseForm(body, r.params);
                String params = r.params.get("params");
                if (params != null) {
                    putJson(params, r.params);
                }
            } else {
                String plain = AesUtil.decrypt(body);
                if (!plain.isEmpty() && putJson(plain, r.params)) {
                    r.encrypted = true;
                } else if (body.contains("=")) {
                    parseForm(body, r.params);
                }
            }
            return r;
        }
    }

    /** A reply: status code, content type, body */
    public static class Reply {
        public final int code;
        public final String contentType;
        public final String body;
        /** Binary body (files, images); null for text replies */
        public byte[] bytes;

        public Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body == null ? "" : body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json);
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=utf-8", text);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "not found");
        }

        /** {status: "0", message, data: AES(JSON of data)} */
        public static Reply ok(String message, Object data) {
            return envelope(OK, message, data);
        }

        /** {status: "0", message} */
        public static Reply ok(String message) {
            return envelope(OK, message, null);
        }

        /** {status, message} */
        public static Reply fail(String status, String message) {
            return envelope(status, message, null);
        }

        public static Reply envelope(String status, String message, Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            if (data != null) {
                String json = data instanceof String ? (String) data : GSON.toJson(data);
                o.addProperty("data", AesUtil.encrypt(json));
            }
            return json(GSON.toJson(o));
        }
    }

    private static boolean putJson(String text, Map<String, String> out) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) {
                return false;
            }
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                String value = v == null || v.isJsonNull() ? ""
                        : v.isJsonPrimitive() ? v.getAsString() : v.toString();
                out.put(entry.getKey(), value);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static void parseForm(String text, Map<String, String> out) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(urlDecode(k), urlDecode(v));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void log(String msg) {
        System.out.println(TAG + msg);
    }

    private static String abbreviate(String s) {
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    // ------------------------------------------------------------------ config / static files

    /** GET /config/{game}/{version} -> {token: MD5(SdkConfig + G_1), SdkConfig: DES(json)} */
    private static Reply remoteConfig(Req req) {
        String[] parts = req.path.substring(1).split("/");
        if (parts.length < 1 || !GAME.equals(parts[0])) {
            return Reply.notFound();
        }
        String enc = encryptedSdkConfig(sPort);
        JsonObject o = new JsonObject();
        o.addProperty("token", MD5Util.getMD5(enc + BaseConstantUtil.G_1));
        o.addProperty("SdkConfig", enc);
        return Reply.json(GSON.toJson(o));
    }

    // ------------------------------------------------------------------ logs

    private static Reply logSuccess(Req req) {
        log("log report " + req.service + req.path + " keys=" + req.params.keySet());
        return Reply.json("{\"status\":\"success\",\"message\":\"ok\"}");
    }

    // ------------------------------------------------------------------ accounts

    /** One account held in memory */
    static class Account {
        String username;
        String password = "";
        long uid;
        String sid;
        String mmid;
        String phone = "";
        boolean guest;
        String realName = "";
        String idCard = "";
        long registTime;
        String guarderPhone = "";

        boolean isRealName() {
            return idCard != null && !idCard.isEmpty();
        }
    }

    static Account newAccount(String username, boolean guest) {
        Account a = new Account();
        a.username = username;
        a.uid = sNextUid++;
        a.sid = String.valueOf(a.uid);
        a.mmid = MD5Util.getMD5("mmid" + a.uid + System.nanoTime()).substring(0, 16);
        a.guest = guest;
        a.registTime = System.currentTimeMillis();
        ACCOUNTS.put(username, a);
        SIDS.put(a.sid, username);
        return a;
    }

    static Account bySid(String sid) {
        String username = SIDS.get(sid);
        return username == null ? null : ACCOUNTS.get(username);
    }

    static Account byPhone(String phone) {
        Account a = ACCOUNTS.get(phone);
        if (a != null) {
            return a;
        }
        for (Account x : ACCOUNTS.values()) {
            if (phone.equals(x.phone)) {
                return x;
            }
        }
        return null;
    }

    /** Passwords arrive DES-encrypted (default key) or plain */
    private static String plainPassword(String value) {
        String plain = DesUtil.decrypt(value);
        return plain.isEmpty() ? value : plain;
    }

    /** Age from an 18-digit ID number, -1 when it has no valid birth date */
    static int ageOf(String idCard) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
            f.setLenient(false);
            Date birth = f.parse(idCard.substring(6, 14));
            Calendar b = Calendar.getInstance();
            b.setTime(birth);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return -1;
        }
    }

    /** GB 11643 check of an 18-character ID number */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] check = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return Character.toUpperCase(id.charAt(17)) == check[sum % 11] && ageOf(id) >= 0;
    }

    /** The login data the SDK reads as UserBean; a new token is issued each time */
    static Map<String, Object> userData(Account a, boolean isRegister) {
        String token = MD5Util.getMD5(a.sid + System.nanoTime() + RANDOM.nextLong());
        TOKENS.put(token, a.sid);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("username", a.username);
        u.put("sid", a.sid);
        u.put("uid", a.uid);
        u.put("userId", a.sid);
        u.put("token", token);
        u.put("timestamp", String.valueOf(System.currentTimeMillis()));
        u.put("mmid", a.mmid);
        u.put("isRegister", isRegister ? 1 : 0);
        u.put("isSetPwd", a.password.isEmpty() ? 0 : 1);
        u.put("isFast", a.guest ? "1" : "0");
        u.put("bind", a.phone.isEmpty() ? "0" : "1");
        u.put("registTime", String.valueOf(a.registTime));
        u.put("showProtocol", isRegister ? "1" : "2");
        if (a.isRealName()) {
            int age = ageOf(a.idCard);
            u.put("realNameAuth", "1");
            u.put("adult", age >= 18 ? "1" : "0");
            u.put("age", age);
        } else {
            u.put("realNameAuth", "0");
            u.put("adult", "-1");
            u.put("age", 0);
        }
        return u;
    }

    static Reply loginOk(Account a, boolean isRegister) {
        if (payLoginDue(a)) {
            return payLoginReply(a);
        }
        log("login ok " + a.username + " sid=" + a.sid);
        return Reply.ok("登录成功", userData(a, isRegister));
    }

    private static Reply passwordLogin(Req req, boolean guest) {
        Account a = ACCOUNTS.get(req.param("username"));
        String pwd = plainPassword(req.param("password"));
        if (a == null || a.guest != guest || a.password.isEmpty() || !a.password.equals(pwd)) {
            return Reply.fail("10001", "账号或密码错误");
        }
        return loginOk(a, false);
    }

    private static Reply checkLogin(Req req, boolean guest) {
        String sid = req.param("sid");
        Account a = bySid(sid);
        if (a == null || a.guest != guest || !a.username.equals(req.param("username"))
                || !sid.equals(TOKENS.get(req.param("token")))) {
            return Reply.fail("10001", "登录已失效，请重新登录");
        }
        return loginOk(a, false);
    }

    private static Reply guestRegister(Req req) {
        Account a;
        do {
            sGuestCount++;
            // guest names have 8 characters, as the SDK expects of a guest's saved login
            String name = String.format(Locale.ROOT, "g%07d", sGuestCount);
            a = ACCOUNTS.containsKey(name) ? null : newAccount(name, true);
        } while (a == null);
        a.password = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        Map<String, Object> data = userData(a, true);
        data.put("userpwd", a.password);
        log("guest registered " + a.username + " (" + req.param("phoneModel") + ")");
        return Reply.ok("注册成功", data);
    }

    /** Takes the last code sent to the phone; a code is used once */
    static boolean takeCode(String phone, String code) {
        String expected = SMS_CODES.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        SMS_CODES.remove(phone);
        return true;
    }

    private static Reply codeLogin(Req req) {
        String phone = req.param("phone");
        if (!takeCode(phone, req.param("code"))) {
            return Reply.fail("10002", "验证码错误或已失效");
        }
        Account a = byPhone(phone);
        boolean isRegister = a == null;
        if (a == null) {
            a = newAccount(phone, false);
            a.phone = phone;
        }
        return loginOk(a, isRegister);
    }

    private static Reply guestBindAccount(Req req) {
        Account a = bySid(req.param("sid"));
        String phone = req.param("phone");
        if (a == null || !a.guest) {
            return Reply.fail("10001", "游客账号不存在");
        }
        if (!takeCode(phone, req.param("code"))) {
            return Reply.fail("10002", "验证码错误或已失效");
        }
        if (byPhone(phone) != null) {
            return Reply.fail("10011", "该手机号已绑定其他账号");
        }
        ACCOUNTS.remove(a.username);
        a.username = phone;
        a.phone = phone;
        a.guest = false;
        a.password = "";
        ACCOUNTS.put(phone, a);
        SIDS.put(a.sid, phone);
        return loginOk(a, false);
    }

    private static Reply guestBindIdCard(Req req) {
        Account a = bySid(req.param("sid"));
        if (a == null) {
            return Reply.fail("10001", "账号不存在");
        }
        String idCard = req.param("idCard");
        if (!validIdCard(idCard) || req.param("realName").isEmpty()) {
            return Reply.fail("10016", "身份证号或姓名有误");
        }
        Reply bound = guestBindAccount(req);
        if (!bound.body.contains("\"status\":\"0\"")) {
            return bound;
        }
        a.idCard = idCard.toUpperCase(Locale.ROOT);
        a.realName = req.param("realName");
        return loginOk(a, false);
    }

    private static Reply sendPhoneCode(Req req) {
        String phone = req.param("phone");
        if (!phone.matches("(\\(\\d{1,4}\\))?\\d{5,15}")) {
            return Reply.fail("10006", "手机号格式不正确");
        }
        Reply refused = PlugStub.humanCheck(req);
        if (refused != null) {
            return refused;
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(phone, code);
        log("SMS to " + phone + " (" + req.param("type") + "): code " + code);
        return Reply.ok("验证码已发送");
    }

    /** Numbers outside the mainland, sent as "(area)number" with an area of the served list */
    private static Reply sendOverseaCode(Req req) {
        String phone = req.param("phone");
        String area = phone.matches("\\(\\d{1,4}\\)\\d{5,15}") ? phone.substring(1, phone.indexOf(')')) : "";
        if ("86".equals(area) || !AREAS.containsKey(area)) {
            return Reply.fail("10006", "手机号格式不正确");
        }
        return sendPhoneCode(req);
    }

    private static Reply checkUserExists(Req req) {
        return byPhone(req.param("username")) != null ? Reply.ok("账号存在") : Reply.fail("10005", "账号不存在");
    }

    private static Reply setPwd(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null || !a.sid.equals(TOKENS.get(req.param("token")))) {
            return Reply.fail("10001", "登录已失效，请重新登录");
        }
        String pwd = plainPassword(req.param("password"));
        if (pwd.length() < 6) {
            return Reply.fail("10007", "密码长度不能少于6位");
        }
        a.password = pwd;
        return Reply.ok("密码设置成功");
    }

    private static Reply modifyPwd(Req req) {
        Account a = byPhone(req.param("username"));
        String phone = req.param("phone");
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (!a.phone.isEmpty() && !a.phone.equals(phone)) {
            return Reply.fail("10004", "手机号与账号绑定的手机号不一致");
        }
        if (!takeCode(phone, req.param("code"))) {
            return Reply.fail("10002", "验证码错误或已失效");
        }
        String pwd = plainPassword(req.param("password"));
        if (pwd.length() < 6) {
            return Reply.fail("10007", "密码长度不能少于6位");
        }
        a.password = pwd;
        return Reply.ok("密码修改成功");
    }

    private static Reply phoneBindStatus(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isBind", !a.phone.isEmpty());
        data.put("phone", a.phone);
        return Reply.ok("查询成功", data);
    }

    private static Reply bindPhone(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        String phone = req.param("phone");
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (!takeCode(phone, req.param("code"))) {
            return Reply.fail("10002", "验证码错误或已失效");
        }
        Account other = byPhone(phone);
        if (other != null && other != a) {
            return Reply.fail("10011", "该手机号已绑定其他账号");
        }
        a.phone = phone;
        return Reply.ok("绑定成功");
    }

    private static Reply idCardBindStatus(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isBind", a.isRealName());
        data.put("realName", a.realName);
        data.put("idCard", a.idCard);
        return Reply.ok("查询成功", data);
    }

    /** withCode: the code/rebind forms (phone + SMS code) instead of the login token */
    private static Reply bindIdCard(Req req, boolean withCode) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (withCode) {
            if (!takeCode(req.param("phone"), req.param("code"))) {
                return Reply.fail("10002", "验证码错误或已失效");
            }
        } else if (!a.sid.equals(req.param("sid")) || !a.sid.equals(TOKENS.get(req.param("token")))) {
            return Reply.fail("10001", "登录已失效，请重新登录");
        }
        String idCard = req.param("idCard");
        if (!validIdCard(idCard) || req.param("realName").isEmpty()) {
            return Reply.fail("10016", "身份证号或姓名有误");
        }
        a.idCard = idCard.toUpperCase(Locale.ROOT);
        a.realName = req.param("realName");
        int age = ageOf(a.idCard);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("adult", age >= 18 ? "1" : "0");
        data.put("age", age);
        return Reply.ok("实名认证成功", data);
    }

    /** form sid, gameCode, cookie = md5(sid%game%salt): 10013 not verified, 10014 minor, 10015 adult */
    private static Reply adultInfo(Req req) {
        Account a = bySid(req.param("sid"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (!a.isRealName()) {
            return Reply.fail("10013", "未实名");
        }
        return ageOf(a.idCard) >= 18 ? Reply.fail("10015", "已成年") : Reply.fail("10014", "未成年");
    }

    private static Reply addGuarder(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (!takeCode(req.param("phone"), req.param("code"))) {
            return Reply.fail("10002", "验证码错误或已失效");
        }
        a.guarderPhone = req.param("phone");
        return Reply.ok("提交成功");
    }

    // ------------------------------------------------------------------ pay

    /** One order; it stays unpaid */
    static class Order {
        String pritatixNo;
        String username;
        String money;
        String chargeChannel;
        String gameOrderNo;
        Map<String, String> params;
        /** An order made on the pay-to-login screen (isPayLogin sent) */
        boolean payLogin;
        /** Never set here: payments do not complete on the stand-in */
        boolean paid;
    }

    /**
     * Seed accounts of the pay jobs: minor001 (real name, 12 years old, a guardian on file: the
     * wallow check refuses it), noname001 (no real name yet) and paylogin001 (must pay 6 yuan before it can log in).
     */
    private static void seedPayAccounts() {
        Account minor = newAccount("minor001", false);
        minor.password = "test123456";
        minor.realName = "未成年用户";
        int year = Calendar.getInstance().get(Calendar.YEAR) - 12;
        minor.idCard = "11010120" + String.valueOf(year).substring(2) + "0101" + "002";
        minor.idCard += checkDigit(minor.idCard);
        minor.guarderPhone = "13900000001";
        newAccount("noname001", false).password = "test123456";
        Account payLogin = newAccount("paylogin001", false);
        payLogin.password = "test123456";
        PAY_LOGIN.put(payLogin.username, "600");
    }

    /** GB 11643 check character of the first 17 digits */
    private static char checkDigit(String first17) {
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    /** The account must pay before login and has no paid pay-to-login order yet */
    private static boolean payLoginDue(Account a) {
        if (!PAY_LOGIN.containsKey(a.username)) {
            return false;
        }
        for (Order o : ORDERS.values()) {
            if (o.payLogin && o.paid && a.username.equals(o.username)) {
                return false;
            }
        }
        return true;
    }

    /** 10019: message is the PayLoginBean JSON {amount (fen), msg}, data the user as on login */
    private static Reply payLoginReply(Account a) {
        String amount = PAY_LOGIN.get(a.username);
        String msg = "该账号需要充值" + Integer.parseInt(amount) / 100 + "元后才能登录";
        log("login of " + a.username + " needs a payment of " + amount);
        return Reply.envelope("10019", GSON.toJson(map("amount", amount, "msg", msg)), userData(a, false));
    }

    private static Reply checkWallow(Req req) {
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail("10005", "账号不存在");
        }
        if (a.isRealName() && ageOf(a.idCard) < 18) {
            return Reply.fail("20026", "根据相关规定，未成年用户暂时无法充值");
        }
        return Reply.ok("允许充值");
    }

    /** sign = MD5(channelNo#game#orderId#money#G_1); money may have been sent as "6" or "6.0" */
    private static boolean signOk(Map<String, String> p) {
        String sign = p.get("sign");
        if (sign == null) {
            return false;
        }
        String prefix = p.get("channelNo") + "#" + p.get("game") + "#" + p.get("gameOrderNo") + "#";
        String money = String.valueOf(p.get("money"));
        List<String> forms = new ArrayList<>();
        forms.add(money);
        forms.add(money + ".0");
        if (money.endsWith(".0")) {
            forms.add(money.substring(0, money.length() - 2));
        }
        for (String m : forms) {
            if (sign.equalsIgnoreCase(MD5Util.getMD5(prefix + m + "#" + BaseConstantUtil.G_1))) {
                return true;
            }
        }
        return false;
    }

    private static Reply createOrder(Req req, boolean v2) {
        Map<String, String> p = req.params;
        String failStatus = v2 ? "2" : "10008";
        Account a = ACCOUNTS.get(req.param("username"));
        if (a == null) {
            return Reply.fail(failStatus, "账号不存在");
        }
        if (!v2 && !signOk(p)) {
            return Reply.fail(failStatus, "订单签名错误");
        }
        int money;
        try {
            money = (int) Double.parseDouble(req.param("money"));
        } catch (NumberFormatException e) {
            return Reply.fail(failStatus, "充值金额有误");
        }
        if (money <= 0) {
            return Reply.fail(failStatus, "充值金额有误");
        }
        Order o = new Order();
        o.pritatixNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date())
                + String.format(Locale.ROOT, "%06d", sNextOrder++);
        o.username = a.username;
        o.money = String.valueOf(money);
        o.chargeChannel = req.param("chargeChannel");
        o.gameOrderNo = req.param("gameOrderNo");
        o.params = new LinkedHashMap<>(p);
        String payLogin = req.param("isPayLogin");
        o.payLogin = !payLogin.isEmpty() && !"null".equals(payLogin);
        ORDERS.put(o.pritatixNo, o);
        log("order " + o.pritatixNo + " created: " + a.username + " money=" + o.money
                + " channel=" + o.chargeChannel + " (it will never be paid)");

        String page = host(sPort) + "/pay/page/" + o.pritatixNo;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pritatixNo", o.pritatixNo);
        data.put("orderInfo", "pritatixNo=" + o.pritatixNo + "&money=" + o.money);
        data.put("payNo", o.pritatixNo);
        data.put("mweb_url", page);
        data.put("qrCode", page);
        data.put("code_url", page);
        return Reply.envelope(v2 ? "1" : OK, "下单成功", data);
    }

    /** {channelNo, pritatixNo} (AES JSON or form) -> int status: 0 paid, 20030 waiting */
    private static Reply payResult(Req req) {
        Order o = ORDERS.get(req.param("pritatixNo"));
        if (o == null) {
            return Reply.json("{\"status\":20031,\"message\":\"订单不存在\"}");
        }
        if (o.paid) {
            return Reply.json("{\"status\":0,\"message\":\"支付成功\"}");
        }
        return Reply.json("{\"status\":20030,\"message\":\"订单尚未支付\"}");
    }

    private static Reply payPage(Req req) {
        String no = req.path.substring("/page/".length());
        Order o = ORDERS.get(no);
        if (o == null) {
            return Reply.notFound();
        }
        return Reply.text("text/html", page("订单 " + no, "金额 " + o.money + "。本地服务不会完成支付。"));
    }
}

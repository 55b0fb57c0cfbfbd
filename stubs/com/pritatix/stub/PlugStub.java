/*
 * Stand-in, part of BackendStub: the servers that the SDK's plug-ins and helpers call. The face
 * check (get_certify, check_face.do, the real-name face check and the 10026 answer to a login that
 * needs one), the picture audit, the log monitor's event log, the hot-fix patch host, an image
 * host for shared pictures (/res/*.png) and the guest's human check: the captcha image host
 * (/captcha/get.do, the code drawn for each id) and the verify page (/captcha/verify.html), both
 * checked when a guest asks for an upgrade code. State is kept in memory; replies are computed from
 * the request. Registered by BackendStub's static block; nothing here talks to any other host.
 */
package com.pritatix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.stub.BackendStub.Account;
import com.pritatix.stub.BackendStub.Reply;
import com.pritatix.stub.BackendStub.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class PlugStub {

    /** Account that the server asks for a face check at login (password login, FaceAuth present) */
    public static final String FACE_USER = "face001";
    public static final String FACE_PASSWORD = "face123456";
    /** Keys the patch tokens are made with (the SDK's HotFixUtil checks them) */
    private static final String PATCH_DES_KEY = "YOUR_DES_KEY";
    private static final String PATCH_MOBILE_KEY = "YOUR_MOBILE_KEY";
    /** Patch info file name for SDK versions 1.0.x */
    private static final String PATCH_INFO = "/patchinfo_v1.0.json";

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** usernames that must pass a face check at login */
    private static final Set<String> FACE_CHECK = new HashSet<>();
    /** certifyId -> uid, issued by get_certify and used once */
    private static final Map<String, Long> CERTIFY = new HashMap<>();
    /** reports the log monitor received, newest last */
    private static final List<Map<String, String>> EVENT_LOGS = new ArrayList<>();
    /** event-report (shushu) requests received: appid, data or data_list */
    private static final List<Map<String, String>> SHUSHU = new ArrayList<>();
    /** hot-fix patches served: version -> zip */
    private static final Map<String, byte[]> PATCHES = new LinkedHashMap<>();
    /** published protocol versions: privacy, license, updateTips, permission */
    private static final Map<String, Integer> PROTOCOLS = new LinkedHashMap<>();
    /** true while the protocol file host is down */
    private static volatile boolean sProtocolsDown;
    /** apps the game company treats as cheating tools: name -> package */
    private static final Map<String, String> VIOLATION_APPS = new LinkedHashMap<>();
    /** the urgent notice plug config served, null while closed */
    private static volatile Map<String, Object> sUrgentNotice;
    /**
     * the guest's human check before a phone code, served as the pritatix channel's verifyType: "1" image
     * captcha, "2" verify page; kept across reset, as the SDK reads it from the config at init
     */
    static volatile String sVerifyType = "1";
    /** captcha id (the SDK's timestamp) -> the code its image shows; used once */
    static final Map<String, String> CAPTCHAS = new HashMap<>();
    /** verify page session -> the sig its page reports; used once */
    private static final Map<String, String> VERIFY_SESSIONS = new HashMap<>();

    private PlugStub() {
    }

    /** Routes of the plug-in servers (BackendStub's static block) */
    static void register() {
        BackendStub.base("hotfix", "hotfix");
        BackendStub.base("res", "res");
        final BackendStub.Handler login = handlerOf("login", "/sdk/login.do");
        BackendStub.route("login", "/sdk/login.do", req -> faceCheckedLogin(req, login));
        BackendStub.route("account", "/aes/face/get_certify", PlugStub::getCertify);
        BackendStub.route("login", "/sdk/check_face.do", PlugStub::loginFaceResult);
        BackendStub.route("account", "/aes/id_card/check_face", PlugStub::realNameFaceResult);
        BackendStub.route("account", "/aes/pic/audit", PlugStub::picAudit);
        BackendStub.route("logmonitor", "", PlugStub::eventLog);
        BackendStub.route("logmonitor", "/api/mg_log!addMgActivateLog.action", PlugStub::activateLog);
        BackendStub.route("shushu", "/sync", PlugStub::shushu);
        BackendStub.route("hotfix", "/*", PlugStub::patchFile);
        BackendStub.route("protocols", "/*", PlugStub::protocolFile);
        BackendStub.route("api", "/policy/report", PlugStub::policyReport);
        BackendStub.route("logmonitor", "/app_info", req -> Reply.json(GSON.toJson(VIOLATION_APPS)));
        BackendStub.route("logmonitor", "/api/plugin_check_log!report.action", PlugStub::appInfoReport);
        VIOLATION_APPS.put("xposed", "de.robv.android.xposed.installer");
        VIOLATION_APPS.put("gamehacker", "com.example.gamehacker");
        BackendStub.route("res", "/*", PlugStub::image);
        BackendStub.base("captcha", "captcha");
        BackendStub.route("captcha", "/get.do", PlugStub::captchaImage);
        BackendStub.route("captcha", "/verify.html", PlugStub::verifyPage);
        putPatch("4");
    }

    /** Accounts of the plug-in jobs (BackendStub's seed and reset) */
    static void seed() {
        Account a = BackendStub.newAccount(FACE_USER, false);
        a.password = FACE_PASSWORD;
        a.realName = "人脸用户";
        a.idCard = "110101199003071236";
        FACE_CHECK.add(FACE_USER);
        CERTIFY.clear();
        EVENT_LOGS.clear();
        SHUSHU.clear();
        PROTOCOLS.put("privacy", 1);
        PROTOCOLS.put("license", 1);
        PROTOCOLS.put("updateTips", 1);
        PROTOCOLS.put("permission", 1);
        sProtocolsDown = false;
        CAPTCHAS.clear();
        VERIFY_SESSIONS.clear();
    }

    /** Plug-in settings of the served SdkConfig */
    static void config(JsonObject c, Map<String, Object> urlApis, Map<String, Object> plugs, String host) {
        c.addProperty("bbsUrl", host + "/help/bbs");
        urlApis.put("picAudit", "/aes/pic/audit");
        urlApis.put("aliVerify", host + "/captcha/verify.html");
        plugs.put("openOtherApp", map("isOpen", "1"));
        plugs.put("deviceIp", map("switch", "1", "ipUrl", host + "/ip/gameCode", "backupUrl", host + "/ip/backup",
                "defaultIp", "0.0.0.0"));
        plugs.put("hart", map("hart", "2"));
        plugs.put("kickout", map("switch", "1", "minustime", "180", "cdtime", "10", "cdswitch", "1"));
        plugs.put("urgentNotice", sUrgentNotice != null ? sUrgentNotice : map("isOpen", "0"));
    }

    /** Publishes a new version of a protocol text (privacy, license, updateTips) or of the permission list */
    public static synchronized void publishProtocol(String type) {
        PROTOCOLS.put(type, PROTOCOLS.get(type) + 1);
    }

    /** Takes the protocol file host down (true) or back up */
    public static void setProtocolsDown(boolean down) {
        sProtocolsDown = down;
    }

    /** Sets the urgent notice the config server hands out from now on; null closes it */
    public static void setUrgentNotice(String title, String content) {
        sUrgentNotice = content == null ? null : map("isOpen", "1", "title", title, "content", content);
    }

    /** The event logs received so far, oldest first */
    public static List<Map<String, String>> eventLogs() {
        synchronized (EVENT_LOGS) {
            return Collections.unmodifiableList(new ArrayList<>(EVENT_LOGS));
        }
    }

    /** The event-report requests received so far, oldest first */
    public static List<Map<String, String>> shushuReports() {
        synchronized (SHUSHU) {
            return Collections.unmodifiableList(new ArrayList<>(SHUSHU));
        }
    }

    private static BackendStub.Handler handlerOf(String service, String path) {
        try {
            java.lang.reflect.Field f = BackendStub.class.getDeclaredField("ROUTES");
            f.setAccessible(true);
            return ((Map<String, BackendStub.Handler>) f.get(null)).get(service + " " + path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ face check

    /** A password login of an account that needs a face check answers 10026 when the SDK can do one */
    private static Reply faceCheckedLogin(Req req, BackendStub.Handler login) throws Exception {
        Reply reply = login.handle(req);
        String username = req.param("username");
        if (!FACE_CHECK.contains(username) || !"1".equals(req.param("face")) || !reply.body.contains("\"status\":\"0\"")) {
            return reply;
        }
        JsonObject env = GSON.fromJson(reply.body, JsonObject.class);
        Map<String, Object> user = GSON.fromJson(AesUtil.decrypt(env.get("data").getAsString()), Map.class);
        user.put("faceStrategy", "2");
        user.put("faceTitle", "人脸识别认证");
        user.put("faceContent", "为保障账号安全，本次登录需要完成人脸认证");
        BackendStub.log("face check required for " + username);
        return Reply.envelope("10026", "需要人脸认证", user);
    }

    /** {game, uid, metaInfo} -> {certifyId} */
    private static Reply getCertify(Req req) {
        long uid = parseLong(req.param("uid"));
        Account a = BackendStub.bySid(String.valueOf(uid));
        if (a == null) {
            return Reply.fail("10001", "账号不存在");
        }
        if (!req.param("metaInfo").startsWith("{")) {
            return Reply.fail("10028", "设备信息有误，无法发起人脸认证");
        }
        String certifyId = MD5Util.getMD5("certify" + uid + RANDOM.nextLong());
        CERTIFY.put(certifyId, uid);
        return Reply.ok("ok", map("certifyId", certifyId));
    }

    /** {uid, sid, game, channelNo, certifyId} -> {token}: the login goes on with a new token */
    private static Reply loginFaceResult(Req req) {
        long uid = parseLong(req.param("uid"));
        Account a = BackendStub.bySid(req.param("sid"));
        if (a == null || a.uid != uid || !takeCertify(req.param("certifyId"), uid)) {
            return Reply.fail("10027", "人脸认证未通过");
        }
        return Reply.ok("ok", map("token", BackendStub.userData(a, false).get("token")));
    }

    /** {uid, game, cancel, certifyId}: a cancelled check fails, a passed one counts as real-name proof */
    private static Reply realNameFaceResult(Req req) {
        long uid = parseLong(req.param("uid"));
        if ("true".equals(req.param("cancel"))) {
            return Reply.fail("10029", "未完成人脸认证");
        }
        if (!takeCertify(req.param("certifyId"), uid)) {
            return Reply.fail("10027", "人脸认证未通过");
        }
        return Reply.ok("认证成功");
    }

    private static boolean takeCertify(String certifyId, long uid) {
        Long owner = CERTIFY.remove(certifyId);
        return owner != null && owner == uid;
    }

    // ------------------------------------------------------------------ picture audit

    /**
     * multipart {game, channelNo, sid, scene, timestamp, sign, file}: the sign must match and the
     * file must be a PNG or JPEG; the verdict names the picture's size.
     */
    private static Reply picAudit(Req req) {
        Map<String, String> fields = new HashMap<>();
        byte[] file = multipart(req, fields);
        String expected = MD5Util.getMD5(fields.get("sid") + fields.get("game") + fields.get("channelNo")
                + fields.get("timestamp") + SocketHelper.G2());
        if (expected == null || !expected.equalsIgnoreCase(String.valueOf(fields.get("sign")))) {
            return Reply.json("{\"status\":\"10006\",\"message\":\"签名错误\"}");
        }
        boolean png = file != null && file.length > 8 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        boolean jpeg = file != null && file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        if (!png && !jpeg) {
            return Reply.json("{\"status\":\"10007\",\"message\":\"图片格式不支持\"}");
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", "审核通过");
        o.addProperty("data", GSON.toJson(map("scene", fields.get("scene"), "size", String.valueOf(file.length),
                "result", "pass")));
        return Reply.json(GSON.toJson(o));
    }

    /** Splits a multipart body (read as ISO-8859-1 to keep the bytes) into fields and the file part */
    private static byte[] multipart(Req req, Map<String, String> fields) {
        String text = new String(req.rawBody, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n");
        if (end < 0) {
            return null;
        }
        String boundary = text.substring(0, end);
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (head < 0 || nameAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if ("file".equals(name)) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ------------------------------------------------------------------ log monitor

    /** Event, ad, heartbeat and other logs posted to the log monitor's base */
    private static Reply eventLog(Req req) {
        synchronized (EVENT_LOGS) {
            EVENT_LOGS.add(new LinkedHashMap<>(req.params));
        }
        BackendStub.log("log report type=" + req.param("type") + " keys=" + req.params.keySet());
        return Reply.json("{\"status\":\"success\",\"message\":\"ok\"}");
    }

    /** Event reports {appid, client, data | data_list}: a report without appid or events is refused */
    private static Reply shushu(Req req) {
        if (req.param("appid").isEmpty() || (req.param("data").isEmpty() && req.param("data_list").isEmpty())) {
            return Reply.json("{\"code\":-1,\"msg\":\"appid and data are required\"}");
        }
        synchronized (SHUSHU) {
            SHUSHU.add(new LinkedHashMap<>(req.params));
        }
        return Reply.json("{\"code\":0,\"msg\":\"ok\"}");
    }

    /** Activation {gameCode, createDate, sign = MD5(gameCode + G2 + createDate), ...}: a bad sign is refused */
    private static Reply activateLog(Req req) {
        String sign = MD5Util.getMD5(req.param("gameCode") + SocketHelper.G2() + req.param("createDate"));
        if (sign == null || !sign.equals(req.param("sign"))) {
            return Reply.json("{\"status\":\"fail\",\"message\":\"sign error\"}");
        }
        Map<String, String> log = new LinkedHashMap<>(req.params);
        log.put("type", "activate");
        synchronized (EVENT_LOGS) {
            EVENT_LOGS.add(log);
        }
        return Reply.json("{\"status\":\"success\",\"message\":\"ok\"}");
    }

    // ------------------------------------------------------------------ protocols

    /**
     * /protocols/{channel}/switch[/channel]/{name}.txt: the published versions of the game;
     * /protocols/{channel}/{type}[/channel]/{name}.txt: that text at its published version;
     * /protocols/annex.html: the privacy policy's annex (the list of third-party SDKs).
     */
    private static synchronized Reply protocolFile(Req req) {
        String p = req.path;
        if (sProtocolsDown) {
            return new Reply(503, "text/plain; charset=utf-8", "unavailable");
        }
        if ("/annex.html".equals(p)) {
            return Reply.text("text/html", "<p>第三方SDK目录 第" + PROTOCOLS.get("permission") + "版</p>");
        }
        if (!p.endsWith(".txt")) {
            return Reply.notFound();
        }
        if (p.contains("/switch")) {
            Map<String, Object> game = map("hasTips", "0", "hasUpdateTips", "0", "hasLicense", "0",
                    "updateTipsVersion", String.valueOf(PROTOCOLS.get("updateTips")),
                    "privacyVersion", String.valueOf(PROTOCOLS.get("privacy")),
                    "licenseVersion", String.valueOf(PROTOCOLS.get("license")),
                    "permissionVersion", String.valueOf(PROTOCOLS.get("permission")));
            Map<String, Object> all = new LinkedHashMap<>();
            all.put(BackendStub.GAME, game);
            return Reply.text("text/plain", GSON.toJson(all));
        }
        String title;
        int version;
        String extra = "";
        if (p.contains("/privacy/")) {
            title = "隐私政策";
            version = PROTOCOLS.get("privacy");
            String host = BackendStub.host(BackendStub.getPort());
            extra = "<a href=\"" + host + "/protocols/pritatix/v1/protocol/" + BackendStub.GAME + ".txt\">用户协议</a>"
                    + "<a href=\"" + host + "/protocols/annex.html\">第三方SDK目录</a>";
        } else if (p.contains("/protocol/")) {
            title = "用户协议";
            version = PROTOCOLS.get("license");
        } else if (p.contains("/license/")) {
            title = "证照信息";
            version = PROTOCOLS.get("license");
        } else if (p.contains("/updateTips/")) {
            title = "政策更新提示";
            version = PROTOCOLS.get("updateTips");
        } else if (p.contains("/tips/")) {
            title = "温馨提示";
            version = 1;
        } else {
            return Reply.notFound();
        }
        return Reply.text("text/plain", "<p>" + title + " 第" + version + "版（本地测试服务提供的示例文本）</p>" + extra);
    }

    /** Consent reports {gameCode, channelNo, reportType, reportTime, types, sign = MD5(game + channel + time + G_1)} */
    private static Reply policyReport(Req req) {
        String sign = MD5Util.getMD5(req.param("gameCode") + req.param("channelNo") + req.param("reportTime")
                + com.pritatix.sdk.util.BaseConstantUtil.G_1);
        if (sign == null || !sign.equals(req.param("sign"))) {
            return Reply.json("{\"status\":\"fail\",\"message\":\"sign error\"}");
        }
        Map<String, String> log = new LinkedHashMap<>(req.params);
        log.put("type", "policy");
        synchronized (EVENT_LOGS) {
            EVENT_LOGS.add(log);
        }
        return Reply.json("{\"status\":\"success\",\"message\":\"ok\"}");
    }

    /** Installed cheating tools of a player {packageNo, gameCode, sid, checkTime, sign = MD5(game + packageNo + sid + time + G2)} */
    private static Reply appInfoReport(Req req) {
        String sign = MD5Util.getMD5(req.param("gameCode") + req.param("packageNo") + req.param("sid")
                + req.param("checkTime") + SocketHelper.G2());
        if (sign == null || !sign.equals(req.param("sign"))) {
            return Reply.json("{\"status\":\"fail\",\"message\":\"sign error\"}");
        }
        Map<String, String> log = new LinkedHashMap<>(req.params);
        log.put("type", "appInfo");
        synchronized (EVENT_LOGS) {
            EVENT_LOGS.add(log);
        }
        return Reply.json("{\"status\":\"success\",\"message\":\"ok\"}");
    }

    // ------------------------------------------------------------------ hot fix

    /** Builds patch zip version v: patchinfo.txt with {version, fileName, token} and the dex */
    private static void putPatch(String version) {
        try {
            String dexName = "patch_" + version + ".dex";
            byte[] dex = new byte[64];
            RANDOM.nextBytes(dex);
            System.arraycopy(new byte[]{'d', 'e', 'x', '\n', '0', '3', '5', 0}, 0, dex, 0, 8);
            String md5 = md5Hex(dex);
            String token = new DesUtil(PATCH_DES_KEY).encrypt(md5 + PATCH_MOBILE_KEY);
            String info = GSON.toJson(map("version", version, "fileName", dexName, "token", token));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("patchinfo.txt"));
            zip.write(info.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(dexName));
            zip.write(dex);
            zip.closeEntry();
            zip.close();
            PATCHES.put(version, bytes.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** /hotfix/patchinfo_v1.0.json lists the patches; /hotfix/patch_v.zip is one */
    private static Reply patchFile(Req req) {
        if (PATCH_INFO.equals(req.path)) {
            List<Map<String, Object>> patches = new ArrayList<>();
            for (Map.Entry<String, byte[]> e : PATCHES.entrySet()) {
                patches.add(map("version", e.getKey(), "fileName", "patch_" + e.getKey() + ".zip",
                        "md5", md5Hex(e.getValue())));
            }
            Map<String, Object> info = map("baseUrl", BackendStub.host(BackendStub.getPort()) + "/hotfix");
            info.put("patches", patches);
            return Reply.json(GSON.toJson(info));
        }
        if (req.path.startsWith("/patch_") && req.path.endsWith(".zip")) {
            byte[] zip = PATCHES.get(req.path.substring(7, req.path.length() - 4));
            if (zip != null) {
                return binary("application/zip", zip);
            }
        }
        return Reply.notFound();
    }

    // ------------------------------------------------------------------ images

    /** /res/{name}.png?w=..&h=.. -> a PNG of that size (default 120x60) */
    private static Reply image(Req req) throws Exception {
        if (!req.path.endsWith(".png")) {
            return Reply.notFound();
        }
        int w = (int) Math.min(1024, Math.max(1, parseLong(req.param("w").isEmpty() ? "120" : req.param("w"))));
        int h = (int) Math.min(1024, Math.max(1, parseLong(req.param("h").isEmpty() ? "60" : req.param("h"))));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Math.abs(req.path.hashCode()) & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return binary("image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ human check

    /** Segments a (top), b, c, d, e, f (clockwise) and g (middle) of each digit, one bit each */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final int[][] SEGMENT_LINES = {{0, 0, 16, 0}, {16, 0, 16, 16}, {16, 16, 16, 32}, {0, 32, 16, 32},
            {0, 16, 0, 32}, {0, 0, 0, 16}, {0, 16, 16, 16}};

    /** /captcha/get.do?id={timestamp}: a PNG of a new 4-digit code, kept for that id (drawn as segments: no fonts needed) */
    private static Reply captchaImage(Req req) throws Exception {
        String id = req.param("id");
        if (id.isEmpty()) {
            return Reply.notFound();
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        CAPTCHAS.put(id, code);
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.DARK_GRAY);
        g.setStroke(new java.awt.BasicStroke(3));
        for (int i = 0; i < 4; i++) {
            for (int s = 0; s < 7; s++) {
                int[] l = SEGMENT_LINES[s];
                if ((SEGMENTS[code.charAt(i) - '0'] >> s & 1) != 0) {
                    g.drawLine(14 + i * 26 + l[0], 8 + l[1], 14 + i * 26 + l[2], 8 + l[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return binary("image/png", out.toByteArray());
    }

    /** The page AliVerifyDialog loads: its button reports a new session and sig through the dialog's JS object */
    private static Reply verifyPage(Req req) {
        String sessionId = MD5Util.getMD5("verify" + RANDOM.nextLong());
        String sig = MD5Util.getMD5(sessionId + RANDOM.nextLong());
        VERIFY_SESSIONS.put(sessionId, sig);
        String result = GSON.toJson(map("sessionId", sessionId, "sig", sig));
        return Reply.text("text/html", "<html><head><meta charset=\"utf-8\"><title>安全验证</title><script>"
                + "function pass(){ltVerify.onVerifySuccess('" + result + "');}</script></head><body>"
                + "<button onclick=\"pass()\">点击完成验证</button></body></html>");
    }

    /** A guest's upgrade code request must carry the check verifyType asks for: null when it passed, else the refusal */
    static Reply humanCheck(Req req) {
        if (!"GUEST_UPGRADE".equals(req.param("type")) && !"UPGRADE_OVERSEA".equals(req.param("type"))) {
            return null;
        }
        if ("1".equals(sVerifyType)) {
            String code = CAPTCHAS.remove(req.param("timestamp"));
            return code != null && code.equals(req.param("imgCode")) ? null : Reply.fail("10009", "图形验证码错误，请重新输入");
        }
        if ("2".equals(sVerifyType)) {
            String sig = VERIFY_SESSIONS.remove(req.param("sessionId"));
            return sig != null && sig.equals(req.param("sig")) ? null : Reply.fail("10010", "安全验证未通过，请重试");
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static Reply binary(String type, byte[] data) {
        Reply r = new Reply(200, type, "");
        r.bytes = data;
        return r;
    }

    private static String md5Hex(byte[] data) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}

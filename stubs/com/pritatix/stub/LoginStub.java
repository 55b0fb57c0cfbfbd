/*
 * Stand-in for the login server's account rules, on top of BackendStub's accounts: bans, the
 * game's activation codes, guardians of young minors, the daily play time of minors, the login
 * notice, the one-click login exchange (the carrier's part of it), the activation endpoint and the
 * account-cancellation page.
 * State is kept in memory; replies are computed from it and from the request.
 */
package com.pritatix.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.util.AesUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Login rules applied to every successful login reply (password, check, SMS code, one-click,
 * guest and guest-upgrade logins), in this order: a banned account answers 10003; a game that
 * requires activation answers status 9 until the account used a code; a game that requires
 * real-name marks unverified accounts realNameAuth "2"; a real-named minor under
 * {@link #GUARDIAN_AGE} whose guardian is not on file answers 70027 (when the SDK says it can
 * take that step, accompany=1); minors get their remaining play time as usableTime; a notice the
 * user has not fetched yet is named by noticeId.
 */
public class LoginStub {

    /** Minors below this age need a guardian on file before they may play */
    static final int GUARDIAN_AGE = 14;

    /** username -> ban message */
    static final Map<String, String> BANNED = new HashMap<>();
    /** Whether the game lets no one play unverified (realNameAuth "2"); else verifying is up to the player ("0") */
    static boolean sRealNameRequired;
    /** Whether the game asks every account for an activation code once */
    static boolean sActivationRequired;
    /** Unused activation codes; a code is used once */
    static final Set<String> ACTIVATION_CODES = new HashSet<>();
    /** Accounts that used a code */
    static final Set<String> ACTIVATED = new HashSet<>();
    /** A minor's daily play time in seconds, counted from the day's first login; what is left is sent as usableTime */
    static long sMinorDailySeconds = 3600;
    /** username -> "yyyyMMdd@first login time (ms)" of the minor's day */
    static final Map<String, String> FIRST_LOGIN = new HashMap<>();
    /** The current login notice (noticeId, title, content, link), null when none */
    static Map<String, String> sNotice;
    /** username -> id of the notice the user fetched */
    static final Map<String, String> NOTICE_SEEN = new HashMap<>();
    /** One-click tokens already exchanged */
    static final Set<String> USED_TOKENS = new HashSet<>();

    private LoginStub() {
    }

    static void register() {
        for (String path : new String[]{"/sdk/login.do", "/sdk/guest_login.do", "/sdk/check_login.do",
                "/sdk/guest_check_login.do", "/sdk/guest_reg.do", "/sdk/code_login.do", "/sdk/quick_upgrade.do"}) {
            final BackendStub.Handler base = BackendStub.routeOf("login", path);
            BackendStub.route("login", path, req -> applyRules(req, base.handle(req)));
        }
        BackendStub.route("login", "/sdk/onclick_login.do", req -> applyRules(req, oneClickLogin(req)));
        BackendStub.route("login", "/sdk/douyin_login.do", req -> applyRules(req, cloudLogin(req)));
        BackendStub.route("login", "/sdk/bind_account.do", req -> applyRules(req, bindExistingAccount(req)));
        BackendStub.route("login", "/sdk/activate_code.do", LoginStub::activate);
        BackendStub.route("login", "/sdk/get_notice.do", LoginStub::notice);
        BackendStub.route("account", "/mobile/sdk/*", LoginStub::page);
        BackendStub.route("account", "/cancel_account", LoginStub::cancelAccount);
    }

    static void reset() {
        BANNED.clear();
        sRealNameRequired = false;
        sActivationRequired = false;
        ACTIVATION_CODES.clear();
        ACTIVATED.clear();
        sMinorDailySeconds = 3600;
        FIRST_LOGIN.clear();
        sNotice = null;
        NOTICE_SEEN.clear();
        USED_TOKENS.clear();
    }

    /** The rules above, on a reply of BackendStub's envelope form */
    static BackendStub.Reply applyRules(BackendStub.Req req, BackendStub.Reply reply) {
        JsonObject envelope = JsonParser.parseString(reply.body).getAsJsonObject();
        if (!BackendStub.OK.equals(envelope.get("status").getAsString()) || !envelope.has("data")) {
            return reply;
        }
        JsonObject data = JsonParser.parseString(AesUtil.decrypt(envelope.get("data").getAsString())).getAsJsonObject();
        String username = data.get("username").getAsString();
        BackendStub.Account account = BackendStub.ACCOUNTS.get(username);
        if (BANNED.containsKey(username)) {
            return BackendStub.Reply.fail("10003", BANNED.get(username));
        }
        String status = BackendStub.OK;
        String message = envelope.get("message").getAsString();
        if (sActivationRequired && !ACTIVATED.contains(username)) {
            status = "9";
            message = "账号需要激活";
        }
        if (sRealNameRequired && !"1".equals(data.get("realNameAuth").getAsString())) {
            data.addProperty("realNameAuth", "2");
        }
        int age = account != null && account.isRealName() ? BackendStub.ageOf(account.idCard) : -1;
        if (age >= 0 && age < 18) {
            if (age < GUARDIAN_AGE && account.guarderPhone.isEmpty() && "1".equals(req.param("accompany"))) {
                return BackendStub.Reply.envelope("70027", "请监护人（家长）填写信息", data);
            }
            data.addProperty("usableTime", Math.max(0L, sMinorDailySeconds - playedToday(username)));
        }
        if (sNotice != null && !sNotice.get("noticeId").equals(NOTICE_SEEN.get(username))) {
            data.addProperty("noticeId", sNotice.get("noticeId"));
        }
        return BackendStub.Reply.envelope(status, message, data);
    }

    /** Seconds since the minor's first login of the day (that login starts the day's count) */
    private static long playedToday(String username) {
        long now = System.currentTimeMillis();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now));
        String first = FIRST_LOGIN.get(username);
        if (first == null || !first.startsWith(today + "@")) {
            FIRST_LOGIN.put(username, today + "@" + now);
            return 0L;
        }
        return (now - Long.parseLong(first.substring(today.length() + 1))) / 1000L;
    }

    /**
     * {phoneToken, carrier, authCode}: the token the one-click SDK issued carries the number, the
     * carrier and the app id; a token is exchanged once. Logs the number in, registering it when new.
     */
    static BackendStub.Reply oneClickLogin(BackendStub.Req req) {
        String token = req.param("phoneToken");
        Map<String, String> fields = new HashMap<>();
        try {
            String plain = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        } catch (IllegalArgumentException e) {
            fields.clear();
        }
        String phone = fields.get("phone");
        if (phone == null || !phone.matches("1\\d{10}") || USED_TOKENS.contains(token)
                || !req.param("carrier").equals(fields.get("carrier"))
                || ("telecom".equals(fields.get("carrier")) && req.param("authCode").isEmpty())) {
            return BackendStub.Reply.fail("10031", "一键登录校验失败");
        }
        USED_TOKENS.add(token);
        BackendStub.Account a = BackendStub.byPhone(phone);
        boolean isRegister = a == null;
        if (a == null) {
            a = BackendStub.newAccount(phone, false);
            a.phone = phone;
        }
        return BackendStub.loginOk(a, isRegister);
    }

    /**
     * {sid, phone, code}: a guest joins the existing account that the phone is bound to (the code
     * was sent to that phone); the guest account is dropped and the existing account logs in.
     */
    static BackendStub.Reply bindExistingAccount(BackendStub.Req req) {
        BackendStub.Account guest = BackendStub.bySid(req.param("sid"));
        String phone = req.param("phone");
        if (guest == null || !guest.guest) {
            return BackendStub.Reply.fail("10001", "游客账号不存在");
        }
        BackendStub.Account target = BackendStub.byPhone(phone);
        if (target == null || target.guest) {
            return BackendStub.Reply.fail("10005", "该手机号未绑定账号");
        }
        if (!BackendStub.takeCode(phone, req.param("code"))) {
            return BackendStub.Reply.fail("10002", "验证码错误或已失效");
        }
        BackendStub.ACCOUNTS.remove(guest.username);
        BackendStub.SIDS.remove(guest.sid);
        return BackendStub.loginOk(target, false);
    }

    /**
     * {token, packageName}: the cloud-game platform has signed the player in and hands its token
     * on; the player's account is named after the token and made on the first login.
     */
    static BackendStub.Reply cloudLogin(BackendStub.Req req) {
        String token = req.param("token");
        if (token.isEmpty() || req.param("packageName").isEmpty()) {
            return BackendStub.Reply.fail("10031", "云游戏登录校验失败");
        }
        String username = "cloud_" + com.pritatix.sdk.util.MD5Util.getMD5(token).substring(0, 10).toLowerCase(Locale.ROOT);
        BackendStub.Account a = BackendStub.ACCOUNTS.get(username);
        boolean isRegister = a == null;
        if (a == null) {
            a = BackendStub.newAccount(username, false);
        }
        return BackendStub.loginOk(a, isRegister);
    }

    /** {username, sid, token, code}: a valid session and an unused code activate the account */
    static BackendStub.Reply activate(BackendStub.Req req) {
        BackendStub.Account a = BackendStub.bySid(req.param("sid"));
        if (a == null || !a.username.equals(req.param("username"))
                || !a.sid.equals(BackendStub.TOKENS.get(req.param("token")))) {
            return BackendStub.Reply.fail("10001", "登录已失效，请重新登录");
        }
        if (!ACTIVATION_CODES.remove(req.param("code"))) {
            return BackendStub.Reply.fail("10032", "激活码无效或已被使用");
        }
        ACTIVATED.add(a.username);
        return BackendStub.Reply.ok("激活成功");
    }

    /** {username, game, channelNo} -> the current notice, once per user */
    static BackendStub.Reply notice(BackendStub.Req req) {
        if (sNotice == null) {
            return BackendStub.Reply.fail("10005", "暂无公告");
        }
        NOTICE_SEEN.put(req.param("username"), sNotice.get("noticeId"));
        return BackendStub.Reply.ok("查询成功", new LinkedHashMap<>(sNotice));
    }

    /**
     * The account-cancellation page: a form for the account and its password; posted with the right
     * password it deletes the account and its sessions.
     */
    static BackendStub.Reply cancelAccount(BackendStub.Req req) {
        String text = "注销后账号及其数据将被删除。";
        if ("POST".equals(req.method)) {
            BackendStub.Account a = BackendStub.ACCOUNTS.get(req.param("username"));
            if (a == null || a.password.isEmpty() || !a.password.equals(req.param("password"))) {
                text = "账号或密码错误。";
            } else {
                BackendStub.ACCOUNTS.remove(a.username);
                BackendStub.SIDS.remove(a.sid);
                BackendStub.TOKENS.values().removeIf(a.sid::equals);
                return BackendStub.Reply.text("text/html", BackendStub.page("注销账号", "账号 " + a.username + " 已注销。"));
            }
        }
        return BackendStub.Reply.text("text/html", BackendStub.page("注销账号", text
                + "<form method=\"post\">账号 <input name=\"username\"> 密码 <input name=\"password\" type=\"password\">"
                + " <button type=\"submit\">注销账号</button></form>"));
    }

    /** The account server's pages (protocol.html ...): a short page naming the user */
    static BackendStub.Reply page(BackendStub.Req req) {
        String name = req.path.substring("/mobile/sdk/".length());
        return BackendStub.Reply.text("text/html", "<html><head><meta charset=\"utf-8\"><title>" + name
                + "</title></head><body><p>" + name + "（本地测试服务提供的页面）</p></body></html>");
    }
}

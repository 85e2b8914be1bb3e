// Part of the stand-in for the app's servers (LocalServer): the account, user-centre, upload, credit, favourite, timeline and cloud-album routes of the API base, and the sign-in providers' APIs.
// This file: accounts (SMS codes, register, login, passwords, tokens, third-party sign-in), the
// profile, credits and favourites, and the Weibo and WeChat APIs; AccountMediaRoutes holds uploads,
// the timeline and the cloud album. State (JSON under the state folder): users, tokens, codes,
// credits, favourites. An SMS code the server sends is written to the server's log.
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class AccountRoutes {
    static final long ACCESS_LIFETIME = 7 * 24 * 3600, REFRESH_LIFETIME = 30 * 24 * 3600, CODE_LIFETIME = 10 * 60;
    /** The API's result codes as the app's pages read them. */
    static final int TOKEN_EXPIRED = 205, TOKEN_INVALID = 216, SERVER_ERROR = 215, WRONG_OLD_PASSWORD = 10002,
            NO_ACCOUNT = 10003, WRONG_PASSWORD = 10005, WRONG_CODE = 10006, PARTNER_REFUSED = 10007,
            ALREADY_THERE = 10008, NOT_THERE = 10009, LOW_CREDIT = 10010, REGISTERED = 10100, NOT_REGISTERED = 10101;
    private static final String UUID_FORM = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Every route of this part reads and writes its state under this lock, a request at a time. */
    static final Object LOCK = new Object();
    static LocalServer server;
    static JSONObject data;

    /** A refusal: the API's ret_code and its notice. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String notice) {
            super(notice);
            this.code = code;
        }
    }

    interface Api {
        /** The reply's ret_data (null: an empty object) for the request's param object. */
        Object answer(JSONObject p, LocalServer.Request r) throws Exception;
    }

    static void api(String name, Api api) {
        server.api(name, r -> {
            synchronized (LOCK) {
                try {
                    return LocalServer.apiReply(0, "", api.answer(r.apiParam(), r));
                } catch (Refused e) {
                    return LocalServer.apiReply(e.code, e.getMessage(), null);
                }
            }
        });
    }

    static void register(LocalServer s) throws IOException {
        server = s;
        try {
            data = new JSONObject(s.readData("account-data.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        api("MessageVerify/SendSmsVerifyCode", AccountRoutes::sendCode);
        api("MessageVerify/CheckSmsVerifyCode", (p, r) -> {
            checkCode(p, p.optString("type"), false);
            return new JSONObject().put("check_result", "1");
        });
        api("OAuth/Register", AccountRoutes::registerByCode);
        api("OAuth/RegisterUserInfo", (p, r) -> {
            JSONObject users = server.load("users.json");
            JSONObject user = users.getJSONObject(user(p));
            user.put("nickname", p.optString("nickname")).put("user_icon", p.optString("user_icon"))
                    .put("pwd_hash", hash(p.optString("pwd")));
            server.save("users.json", users);
            return null;
        });
        api("OAuth/Login", (p, r) -> {
            JSONObject user = byPhone(p.optString("zone_num", "86"), p.optString("phone"));
            if (user == null) throw new Refused(NO_ACCOUNT, "账号不存在");
            if (!hash(p.optString("password")).equals(user.optString("pwd_hash"))) throw new Refused(WRONG_PASSWORD, "密码不正确");
            return new JSONObject().put("access_info", issueTokens(user.getString("user_id")));
        });
        api("OAuth/Forget", AccountRoutes::forget);
        api("OAuth/ChangePassword", (p, r) -> {
            JSONObject users = server.load("users.json");
            JSONObject user = users.getJSONObject(user(p));
            if (!hash(p.optString("old_pwd")).equals(user.optString("pwd_hash"))) throw new Refused(WRONG_OLD_PASSWORD, "原密码不正确");
            user.put("pwd_hash", hash(p.optString("new_pwd")));
            server.save("users.json", users);
            return null;
        });
        api("OAuth/RefreshToken", (p, r) -> {
            JSONObject tokens = server.load("tokens.json");
            JSONObject refresh = section(tokens, "refresh").optJSONObject(p.optString("refresh_token"));
            if (refresh == null || !refresh.optString("user_id").equals(p.optString("user_id"))) throw new Refused(TOKEN_INVALID, "登录已失效，请重新登录");
            if (refresh.getLong("expires") < now()) throw new Refused(TOKEN_EXPIRED, "登录已过期，请重新登录");
            section(tokens, "refresh").remove(p.optString("refresh_token"));
            server.save("tokens.json", tokens);
            return issueTokens(p.optString("user_id"));
        });
        api("TPOAuth/Auth", AccountRoutes::partnerLogin);
        api("User/GetUserInfo", (p, r) -> profile(server.load("users.json").getJSONObject(user(p))));
        api("User/UpdateUserInfo", (p, r) -> {
            JSONObject users = server.load("users.json");
            JSONObject user = users.getJSONObject(user(p));
            for (String key : new String[]{"nickname", "user_icon", "sex", "signature", "birthday_year", "birthday_month", "birthday_day", "location_id", "user_space"}) {
                if (p.has(key)) user.put(key, p.getString(key));
            }
            server.save("users.json", users);
            return null;
        });
        api("User/ChangeToPocoID", (p, r) -> {
            JSONObject users = server.load("users.json");
            JSONObject user = users.getJSONObject(user(p));
            if (!user.has("pwd_hash") && !user.has("poco_pwd_hash")) {
                // A WeChat or Weibo account has no password of its own; its POCO account gets a hash made once.
                user.put("poco_pwd_hash", hash(hex(16)));
                server.save("users.json", users);
            }
            JSONObject access = section(server.load("tokens.json"), "access").getJSONObject(p.getString("access_token"));
            return new JSONObject().put("poco_id", user.getString("poco_id")).put("pwd_hash", user.optString("pwd_hash", user.optString("poco_pwd_hash")))
                    .put("access_token", p.getString("access_token")).put("refresh_token", access.optString("refresh"))
                    .put("expire_time", String.valueOf(access.getLong("expires"))).put("account_status", "1");
        });
        api("Credit/CreditIncome", AccountRoutes::creditIncome);
        api("Credit/CreditConsumer", AccountRoutes::creditConsume);
        server.api("WapDuty/List", AccountRoutes::wapDuty);
        api("Relation/AddRelation", (p, r) -> {
            JSONObject all = server.load("favourites.json");
            JSONArray list = relations(all, user(p), p.optString("type_id"));
            if (indexOf(list, p.optString("object_id")) >= 0) throw new Refused(ALREADY_THERE, "已经添加过了");
            list.put(new JSONObject().put("object_id", p.optString("object_id")).put("add_time", now()));
            server.save("favourites.json", all);
            return null;
        });
        api("Relation/DelRelation", (p, r) -> {
            JSONObject all = server.load("favourites.json");
            JSONArray list = relations(all, user(p), p.optString("type_id"));
            int at = indexOf(list, p.optString("object_id"));
            if (at < 0) throw new Refused(NOT_THERE, "没有这一项");
            list.remove(at);
            server.save("favourites.json", all);
            return null;
        });
        api("Relation/DelAllRelation", (p, r) -> {
            JSONObject all = server.load("favourites.json");
            all.getJSONObject(user(p)).remove(p.optString("type_id"));
            server.save("favourites.json", all);
            return null;
        });
        api("Relation/GetRelation", AccountRoutes::getRelations);
        providers();
        AccountMediaRoutes.register();
    }

    // ---- accounts ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String password) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** A named object of a state object, made the first time. */
    static JSONObject section(JSONObject state, String name) throws Exception {
        if (!state.has(name)) state.put(name, new JSONObject());
        return state.getJSONObject(name);
    }

    static JSONArray list(JSONObject state, String name) throws Exception {
        if (!state.has(name)) state.put(name, new JSONArray());
        return state.getJSONArray(name);
    }

    /** The user whose access token the request carries; 216 for a token never given, 205 for one past its time. */
    static String user(JSONObject p) throws Exception {
        JSONObject access = section(server.load("tokens.json"), "access").optJSONObject(p.optString("access_token"));
        if (access == null || !access.getString("user_id").equals(p.optString("user_id"))) throw new Refused(TOKEN_INVALID, "账号已失效，请重新登录");
        if (access.getLong("expires") < now()) throw new Refused(TOKEN_EXPIRED, "登录已过期");
        return access.getString("user_id");
    }

    static JSONObject byPhone(String zone, String phone) throws Exception {
        JSONObject users = server.load("users.json");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            if (phone.equals(user.optString("mobile")) && (zone.isEmpty() ? "86" : zone).equals(user.optString("zone_num"))) return user;
        }
        return null;
    }

    static JSONObject newUser(JSONObject users, String nickname) throws Exception {
        String id = String.valueOf(10000 + server.count("user_id"));
        JSONObject user = new JSONObject().put("user_id", id).put("nickname", nickname).put("poco_id", String.valueOf(60000000 + Long.parseLong(id)))
                .put("add_time", now());
        users.put(id, user);
        return user;
    }

    static JSONObject issueTokens(String userId) throws Exception {
        JSONObject tokens = server.load("tokens.json");
        String access = hex(16), refresh = hex(16);
        long now = now();
        section(tokens, "access").put(access, new JSONObject().put("user_id", userId).put("expires", now + ACCESS_LIFETIME).put("refresh", refresh));
        section(tokens, "refresh").put(refresh, new JSONObject().put("user_id", userId).put("expires", now + REFRESH_LIFETIME));
        server.save("tokens.json", tokens);
        return new JSONObject().put("user_id", userId).put("access_token", access).put("refresh_token", refresh)
                .put("expire_time", String.valueOf(now + ACCESS_LIFETIME)).put("app_id", "jianpin_app_android")
                .put("add_time", String.valueOf(now)).put("update_time", String.valueOf(now));
    }

    static String codeKey(JSONObject p, String type) {
        String zone = p.optString("zone_num");
        return (zone.isEmpty() ? "86" : zone) + ":" + p.optString("phone") + ":" + type;
    }

    /** A fresh code for the phone and purpose, which the SMS gateway (the server's log) carries. */
    static Object sendCode(JSONObject p, LocalServer.Request r) throws Exception {
        String type = p.optString("type"), phone = p.optString("phone");
        if (!phone.matches("\\d{5,20}")) throw new Refused(WRONG_CODE, "手机号码不正确");
        JSONObject user = byPhone(p.optString("zone_num"), phone);
        if (user != null && !type.equals("find")) throw new Refused(REGISTERED, "该手机号码已注册");
        if (user == null && type.equals("find")) throw new Refused(NOT_REGISTERED, "该手机号还未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject codes = server.load("codes.json");
        String key = codeKey(p, type);
        codes.put(key, new JSONObject().put("code", code).put("expires", now() + CODE_LIFETIME));
        server.save("codes.json", codes);
        server.log("SMS to +" + key.substring(0, key.indexOf(':')) + " " + phone + ": verify code " + code + " (" + type + "), valid "
                + CODE_LIFETIME / 60 + " minutes");
        return null;
    }

    /** Checks the phone's code for the purpose; a used code is gone. */
    static void checkCode(JSONObject p, String type, boolean use) throws Exception {
        JSONObject codes = server.load("codes.json");
        JSONObject sent = codes.optJSONObject(codeKey(p, type));
        if (sent == null || sent.getLong("expires") < now()) throw new Refused(WRONG_CODE, "验证码已失效，请重新获取");
        if (!sent.getString("code").equals(p.optString("verify_code"))) throw new Refused(WRONG_CODE, "验证码不正确");
        if (use) {
            codes.remove(codeKey(p, type));
            server.save("codes.json", codes);
        }
    }

    /** Registers the phone with its code (or logs its account in) and gives the tokens. */
    static Object registerByCode(JSONObject p, LocalServer.Request r) throws Exception {
        checkCode(p, "register", true);
        JSONObject user = byPhone(p.optString("zone_num"), p.optString("phone"));
        boolean created = user == null;
        if (created) {
            JSONObject users = server.load("users.json");
            user = newUser(users, "").put("zone_num", p.optString("zone_num", "86")).put("mobile", p.optString("phone"));
            server.save("users.json", users);
        }
        return issueTokens(user.getString("user_id")).put("status", created ? "1" : "0");
    }

    /** A new password by code: of the phone's account ("find"), or binding the phone to user_id ("bind_mobile"). */
    static Object forget(JSONObject p, LocalServer.Request r) throws Exception {
        String userId = p.optString("user_id");
        checkCode(p, userId.isEmpty() ? "find" : "bind_mobile", true);
        JSONObject users = server.load("users.json");
        JSONObject owner = byPhone(p.optString("zone_num"), p.optString("phone"));
        JSONObject user = userId.isEmpty() ? owner : users.optJSONObject(userId);
        if (user == null) throw new Refused(NO_ACCOUNT, "账号不存在");
        if (owner != null && !owner.getString("user_id").equals(user.getString("user_id"))) throw new Refused(REGISTERED, "该手机号码已注册");
        users.getJSONObject(user.getString("user_id")).put("zone_num", p.optString("zone_num", "86")).put("mobile", p.optString("phone"))
                .put("pwd_hash", hash(p.optString("password")));
        server.save("users.json", users);
        return userId.isEmpty() ? issueTokens(user.getString("user_id")) : null;
    }

    /** A Weibo or WeChat sign-in: the provider's token (checked against what the provider gave) for this app's account. */
    static Object partnerLogin(JSONObject p, LocalServer.Request r) throws Exception {
        String partner = p.optString("partner"), openid = p.optString("openid");
        JSONObject tokens = server.load("tokens.json");
        JSONObject given = null;
        String nickname = null, account = openid;
        if (partner.equals("sina")) {
            given = section(section(tokens, "weibo"), "tokens").optJSONObject(p.optString("access_token"));
            nickname = data.getJSONObject("weibo").getString("screen_name");
            if (given != null && !openid.equals(given.getString("uid"))) given = null;
        } else if (partner.equals("weixin_open")) {
            given = section(section(tokens, "weixin"), "tokens").optJSONObject(p.optString("access_token"));
            nickname = data.getJSONObject("weixin").getString("nickname");
            if (given != null && !openid.equals(given.getString("openid"))) given = null;
            if (given != null) account = given.getString("unionid");
        }
        if (given == null) throw new Refused(PARTNER_REFUSED, "第三方授权无效");
        JSONObject users = server.load("users.json");
        JSONObject user = null;
        for (Iterator<String> it = users.keys(); it.hasNext() && user == null; ) {
            JSONObject u = users.getJSONObject(it.next());
            if (account.equals(u.optJSONObject("partners") != null ? u.getJSONObject("partners").optString(partner) : null)) user = u;
        }
        boolean first = user == null;
        if (first) {
            user = newUser(users, nickname).put("partners", new JSONObject().put(partner, account));
            server.save("users.json", users);
        }
        return issueTokens(user.getString("user_id")).put("user_info", new JSONObject().put("nickname", user.optString("nickname"))
                .put("is_first", first).put("pwd_hash", user.optString("pwd_hash")).put("mobile", user.optString("mobile"))
                .put("zone_num", user.optString("zone_num")));
    }

    static JSONObject profile(JSONObject user) throws Exception {
        JSONObject info = new JSONObject();
        for (String key : new String[]{"user_id", "nickname", "user_icon", "sex", "mobile", "zone_num", "signature", "birthday_year", "birthday_month",
                "birthday_day", "location_id", "user_space"}) {
            info.put(key, user.optString(key));
        }
        return info.put("free_credit", String.valueOf(credits(user.getString("user_id")).optInt("total")));
    }

    // ---- credits ----

    static JSONObject credits(String userId) throws Exception {
        return section(server.load("credits.json"), userId);
    }

    /** Awards each action once in its period (once, or once a day), or once per unique_code when one is sent. */
    static Object creditIncome(JSONObject p, LocalServer.Request r) throws Exception {
        String userId = user(p);
        JSONObject all = server.load("credits.json");
        JSONObject mine = section(all, userId);
        JSONObject done = section(mine, "done");
        JSONObject detail = new JSONObject();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (String id : p.optString("action_id").split(",")) {
            JSONObject rule = data.getJSONObject("credit").optJSONObject(id);
            if (rule == null) continue;
            String key = id + (rule.getString("per").equals("day") ? ":" + today : "") + (p.has("unique_code") ? ":" + p.getString("unique_code") : "");
            boolean awarded = !done.has(key);
            if (awarded) {
                done.put(key, now());
                mine.put("total", mine.optInt("total") + rule.getInt("value"));
            }
            detail.put(id, new JSONObject().put("credit_value", rule.getInt("value")).put("status", awarded ? 0 : 1)
                    .put("credit_message", rule.getString("title") + "+积分 +" + rule.getInt("value")));
        }
        server.save("credits.json", all);
        return new JSONObject().put("credit_total", mine.optInt("total")).put("credit_detail", detail);
    }

    /** Spends the action's price once per unique_code (what it unlocks stays unlocked). */
    static Object creditConsume(JSONObject p, LocalServer.Request r) throws Exception {
        String userId = user(p);
        JSONObject rule = data.getJSONObject("consume").optJSONObject(p.optString("action_id"));
        if (rule == null) throw new Refused(SERVER_ERROR, "无此操作");
        JSONObject all = server.load("credits.json");
        JSONObject mine = section(all, userId);
        JSONObject spent = section(mine, "spent");
        String key = p.optString("action_id") + ":" + p.optString("unique_code");
        if (!spent.has(key)) {
            if (mine.optInt("total") < rule.getInt("value")) throw new Refused(LOW_CREDIT, "积分不足");
            mine.put("total", mine.optInt("total") - rule.getInt("value"));
            spent.put(key, now());
            server.save("credits.json", all);
        }
        return new JSONObject().put("credit_total", String.valueOf(mine.optInt("total")));
    }

    /** The credit tasks page (GET, req in the query): the balance and each task, done or to do. */
    static LocalServer.Reply wapDuty(LocalServer.Request r) throws Exception {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (LOCK) {
            try {
                JSONObject mine = credits(user(r.apiParam()));
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                html.append("<h3>我的积分：").append(mine.optInt("total")).append("</h3><ul>");
                JSONObject rules = data.getJSONObject("credit");
                for (Iterator<String> it = rules.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject rule = rules.getJSONObject(id);
                    String key = id + (rule.getString("per").equals("day") ? ":" + today : "");
                    String title = rule.getString("title") + " +" + rule.getInt("value");
                    html.append("<li>").append(rule.has("link") ? "<a href=\"" + rule.getString("link") + "\">" + title + "</a>" : title)
                            .append(section(mine, "done").has(key) ? " ✓" : "").append("</li>");
                }
                html.append("</ul>");
            } catch (Refused e) {
                html.append("<p>").append(e.getMessage()).append("</p>");
            }
        }
        return LocalServer.Reply.text("text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    // ---- favourites (relations: type 11 favourite templates, 12 downloads) ----

    static JSONArray relations(JSONObject all, String userId, String type) throws Exception {
        return list(section(all, userId), type);
    }

    static int indexOf(JSONArray list, String objectId) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("object_id").equals(objectId)) return i;
        }
        return -1;
    }

    /** A page of the user's relations of a type, newest first unless sort_way is asc, within max_time/min_time. */
    static Object getRelations(JSONObject p, LocalServer.Request r) throws Exception {
        JSONArray list = relations(server.load("favourites.json"), user(p), p.optString("type_id"));
        List<JSONObject> kept = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            long time = item.getLong("add_time");
            if ((p.optLong("max_time") == 0 || time <= p.optLong("max_time")) && time >= p.optLong("min_time")) kept.add(item);
        }
        if (!"asc".equalsIgnoreCase(p.optString("sort_way"))) Collections.reverse(kept);
        int length = Math.max(p.optInt("length", 20), 1), from = (Math.max(p.optInt("page", 1), 1) - 1) * length;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(kept.size(), from + length); i++) page.put(kept.get(i));
        return new JSONObject().put("relation", page).put("total", kept.size());
    }

    // ---- the sign-in providers, for the phone's one Weibo and one WeChat account ----

    /**
     * The Weibo client stand-in signs in with a fresh UUID token, the WeChat one with a fresh UUID
     * code: tokens and codes of that form are the phone's account's (a code once), others are refused.
     */
    static void providers() {
        server.route("api.weibo.com", "/2/account/get_uid.json", r -> {
            synchronized (LOCK) {
                String token = String.valueOf(r.param("access_token"));
                if (!token.matches(UUID_FORM)) return weiboError();
                JSONObject tokens = server.load("tokens.json");
                JSONObject weibo = section(tokens, "weibo");
                if (!weibo.has("uid")) weibo.put("uid", String.valueOf(5000000000L + RANDOM.nextInt(1000000000)));
                section(weibo, "tokens").put(token, new JSONObject().put("uid", weibo.getString("uid")));
                server.save("tokens.json", tokens);
                return LocalServer.Reply.json(new JSONObject().put("uid", Long.parseLong(weibo.getString("uid"))));
            }
        });
        server.route("api.weibo.com", "/2/users/show.json", r -> {
            synchronized (LOCK) {
                JSONObject given = section(section(server.load("tokens.json"), "weibo"), "tokens").optJSONObject(String.valueOf(r.param("access_token")));
                if (given == null || !given.getString("uid").equals(r.param("uid"))) return weiboError();
                JSONObject profile = data.getJSONObject("weibo");
                return LocalServer.Reply.json(new JSONObject().put("id", Long.parseLong(given.getString("uid"))).put("screen_name", profile.getString("screen_name"))
                        .put("name", profile.getString("screen_name")).put("profile_image_url", ""));
            }
        });
        server.route("api.weixin.qq.com", "/sns/oauth2/access_token", r -> {
            synchronized (LOCK) {
                String code = String.valueOf(r.param("code"));
                JSONObject tokens = server.load("tokens.json");
                JSONObject weixin = section(tokens, "weixin");
                if (!code.matches(UUID_FORM) || section(weixin, "codes").has(code)) {
                    return LocalServer.Reply.json(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
                }
                if (!weixin.has("openid")) weixin.put("openid", "o" + hex(14)).put("unionid", "u" + hex(14));
                String token = hex(16);
                section(weixin, "codes").put(code, now());
                section(weixin, "tokens").put(token, new JSONObject().put("openid", weixin.getString("openid")).put("unionid", weixin.getString("unionid")));
                server.save("tokens.json", tokens);
                return LocalServer.Reply.json(new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", hex(16))
                        .put("openid", weixin.getString("openid")).put("scope", "snsapi_userinfo").put("unionid", weixin.getString("unionid")));
            }
        });
        server.route("api.weixin.qq.com", "/sns/userinfo", r -> {
            synchronized (LOCK) {
                JSONObject given = section(section(server.load("tokens.json"), "weixin"), "tokens").optJSONObject(String.valueOf(r.param("access_token")));
                if (given == null || !given.getString("openid").equals(r.param("openid"))) {
                    return LocalServer.Reply.json(new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential"));
                }
                return LocalServer.Reply.json(new JSONObject().put("openid", given.getString("openid")).put("unionid", given.getString("unionid"))
                        .put("nickname", data.getJSONObject("weixin").getString("nickname")).put("sex", 0).put("headimgurl", ""));
            }
        });
    }

    static LocalServer.Reply weiboError() throws Exception {
        return new LocalServer.Reply(401, "application/json", new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
                .toString().getBytes(StandardCharsets.UTF_8));
    }
}

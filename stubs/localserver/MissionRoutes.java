// Stands in for the mission hall's server (com.elnenor.missionhall's HttpConstant.baseUrl: the host
// mission.api.example, and the fixed test IP that its debug switch selects, which the proxy hands here as its
// host): the missions, the instances users take, the logs they read, and the wallet with its bound Alipay
// account, SMS codes, withdrawals and bills. Missions, banners, the agreement, the withdraw rule and the
// signing keys come from missions.json beside this file; what users do is kept in the state file
// missionhall.json; a user's phone and profile are the account part's (users.json, keyed by user id). Every
// request's sign is checked as UrlEncryption makes it, with the key of the host asked.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class MissionRoutes {
    private static final String HOSTS = "mission.api.example,203.0.113.10";
    private static final String STATE = "missionhall.json";
    private static final Random RANDOM = new Random();

    interface Handler {
        JSONObject handle(JSONObject p, JSONObject state, JSONObject data, LocalServer server) throws Exception;
    }

    static void register(LocalServer server) {
        // ---- missions ----
        on(server, "/services/mission/getAllAvailable", (p, st, data, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject m : objects(data.getJSONArray("missions"))) {
                if (inPeriod(m)) list.put(card(m, st));
            }
            return ok(list);
        });
        // By instance (from the records), by mission and user, or by mission alone (logged out).
        on(server, "/services/mission/getMissionDefineDetail", (p, st, data, s) -> {
            JSONObject instance = null, m;
            if (p.has("missionInstanceId")) {
                instance = find(array(st, "instances"), "id", p.getInt("missionInstanceId"));
                m = instance == null ? null : mission(data, instance.getInt("missionId"));
            } else {
                m = mission(data, p.optInt("missionId"));
                if (m != null && p.has("receiverId")) instance = instanceOf(st, p.getString("receiverId"), m.getInt("id"));
            }
            if (m == null) return fail(404, "no such mission");
            // Not taken: the status "null" and the instance id -1, as MissionInfoActivity reads them.
            return ok(card(m, st).put("status", instance == null ? "null" : instance.getString("status"))
                    .put("missionInstanceId", instance == null ? -1 : instance.getInt("id")));
        });
        on(server, "/services/mission/getAgreement", (p, st, data, s) -> {
            JSONArray params = data.getJSONObject("params").optJSONArray(p.optString("paramType"));
            return params == null ? fail(404, "no such paramType") : ok(params);
        });
        // A user takes a mission once, in its period, while some are left.
        on(server, "/services/mission/createMissionInstance", (p, st, data, s) -> {
            JSONObject m = mission(data, p.getInt("missionId"));
            String user = p.getString("receiverId");
            if (m == null || !inPeriod(m)) return fail(404, "no such mission");
            if (instanceOf(st, user, m.getInt("id")) != null) return fail(409, "already taken");
            if (taken(st, m.getInt("id")) >= m.getInt("totalCount")) return fail(410, "none left");
            JSONObject instance = new JSONObject().put("id", nextId(st)).put("missionId", m.getInt("id")).put("receiverId", user)
                    .put("status", "RUNNING").put("created", System.currentTimeMillis()).put("cash", 0).put("score", 0);
            array(st, "instances").put(instance);
            return ok(new JSONObject().put("status", "").put("missionInstanceId", instance.getInt("id")));
        });
        // The user watched the video of a running VIDEO mission: it succeeds, its award is paid (cash into
        // the wallet, with a bill) and a log tells the user.
        on(server, "/services/mission/invokeVideoMission", (p, st, data, s) -> {
            JSONObject instance = find(array(st, "instances"), "id", p.optInt("missionInstanceId"));
            if (instance == null || !instance.getString("receiverId").equals(p.getString("receiverId"))) return fail(404, "no such instance");
            JSONObject m = mission(data, instance.getInt("missionId"));
            if (!"VIDEO".equals(m.getString("missionType")) || !"RUNNING".equals(instance.getString("status"))) {
                return fail(409, "not a running video mission");
            }
            instance.put("status", "SUCCESS");
            for (JSONObject rule : objects(m.getJSONArray("awardRule"))) {
                if (rule.getInt("awardType") == 3) instance.put("cash", rule.getInt("amount"));
                if (rule.getInt("awardType") == 2) instance.put("score", rule.getInt("amount"));
            }
            String user = instance.getString("receiverId");
            if (instance.getInt("cash") > 0) {
                pay(st, user, 100L * instance.getInt("cash"));
                bill(st, user, "MISSION", 100L * instance.getInt("cash"), m.getString("missionName"))
                        .put("incomeSource", m.getString("missionName")).put("paidTime", time(System.currentTimeMillis()));
            }
            array(st, "logs").put(new JSONObject().put("id", nextId(st)).put("receiverId", user).put("appLogType", "MISSIONHALL")
                    .put("missionInstanceId", instance.getInt("id")).put("content", m.getString("missionName")).put("read", new JSONObject()));
            return ok(null);
        });
        // A user's instances, newest first, with the day each was taken; page 0 and a growing size.
        on(server, "/services/mission/searchMissionInstanceGroupByDay", (p, st, data, s) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject instance : objects(array(st, "instances"))) {
                if (instance.getString("receiverId").equals(p.getString("receiverId"))) mine.add(0, instance);
            }
            JSONArray rows = new JSONArray();
            int size = p.getInt("size");
            for (int i = p.getInt("page") * size; i < mine.size() && rows.length() < size; i++) {
                JSONObject instance = mine.get(i);
                rows.put(new JSONObject().put("id", instance.getInt("id"))
                        .put("missionName", mission(data, instance.getInt("missionId")).getString("missionName"))
                        .put("status", instance.getString("status"))
                        .put("hasLog", !unread(st, instance.getString("receiverId"), null, "mission", instance.getInt("id")).isEmpty())
                        .put("cash", instance.getInt("cash")).put("score", instance.getInt("score"))
                        .put("gtmCreated", new SimpleDateFormat("yyyy-MM-dd").format(new Date(instance.getLong("created")))));
            }
            return ok(new JSONObject().put("totalCount", mine.size()).put("data", rows));
        });

        // ---- logs: each is read once per layer (1: the app's entry, 2: the hall's records button) and once
        // on its record ----
        on(server, "/services/appLog/getUnreadLogByType", (p, st, data, s) -> {
            JSONArray list = new JSONArray();
            for (JSONObject log : unread(st, p.getString("receiverId"), p.optString("appLogType", null), p.getString("layer"), -1)) {
                list.put(new JSONObject().put("id", log.getInt("id")).put("appLogType", log.getString("appLogType"))
                        .put("missionInstanceId", log.getInt("missionInstanceId")).put("content", log.getString("content")));
            }
            return ok(list);
        });
        on(server, "/services/appLog/readLogByLayer", (p, st, data, s) -> {
            List<JSONObject> logs = unread(st, p.getString("receiverId"), p.optString("appLogType", null), p.getString("layer"), -1);
            for (JSONObject log : logs) log.getJSONObject("read").put(p.getString("layer"), true);
            return ok(logs.size());
        });
        on(server, "/services/appLog/readMissionLog", (p, st, data, s) -> {
            List<JSONObject> logs = unread(st, p.getString("receiverId"), null, "mission", p.getInt("missionInstanceId"));
            for (JSONObject log : logs) log.getJSONObject("read").put("mission", true);
            return ok(logs.size());
        });

        // ---- the user (the account part's) ----
        on(server, "/services/sms/getUserInfo", (p, st, data, s) -> {
            JSONObject account = s.load("users.json").optJSONObject(p.getString("userId"));
            JSONObject user = new JSONObject().put("user_id", p.getString("userId"));
            for (String key : new String[]{"sex", "mobile", "zone_num", "birthday_year", "birthday_month", "birthday_day"}) {
                if (account != null) user.putOpt(key, account.opt(key));
            }
            return ok(user);
        });
        on(server, "/services/walletAccountBinds/hasBindMobile", (p, st, data, s) -> ok(!mobile(s, p.getString("userId")).isEmpty()));

        // ---- wallet ----
        on(server, "/services/banner/getBanner", (p, st, data, s) -> ok(data.getJSONArray("banners")));
        on(server, "/services/wallet/findWalletByUserId", (p, st, data, s) ->
                ok(new JSONObject().put("balance", balance(st, p.getString("userId")) / 100.0)));
        on(server, "/services/walletAccountBinds/findWalletAccount", (p, st, data, s) -> {
            String user = p.getString("userId");
            JSONObject account = object(st, "accounts").optJSONObject(user);
            if (account == null) return fail(185, "no account bound");
            JSONObject rule = data.getJSONObject("withdrawRule");
            JSONObject ruleResult = new JSONObject().put("minValue", rule.getDouble("minValue")).put("maxValue", rule.getDouble("maxValue"))
                    .put("remainingTime", rule.getInt("timesPerDay") - withdrawalsToday(st, user)).put("withdrawDays", rule.getJSONArray("withdrawDays"));
            return ok(new JSONObject(account.toString()).put("balance", balance(st, user) / 100.0).put("withdrawRuleResult", ruleResult));
        });
        // The code goes to the user's own phone; the server's log stands in for the SMS gateway.
        on(server, "/services/sms/sendSms", (p, st, data, s) -> {
            String user = p.getString("userId"), phone = mobile(s, user);
            if (phone.isEmpty() || !phone.equals(p.optString("mobile"))) return fail(189, "not the user's phone");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            object(st, "sms").put(user, new JSONObject().put("code", code).put("sent", System.currentTimeMillis()));
            s.log("SMS to +" + s.load("users.json").getJSONObject(user).optString("zone_num", "86") + " " + phone + ": wallet verify code " + code
                    + ", valid " + data.getInt("smsValidMinutes") + " min");
            return ok("sent");
        });
        on(server, "/services/sms/verifySms", (p, st, data, s) -> {
            JSONObject sms = object(st, "sms").optJSONObject(p.getString("userId"));
            if (sms == null || System.currentTimeMillis() - sms.getLong("sent") > data.getInt("smsValidMinutes") * 60000L) return fail(190, "code expired");
            if (!sms.getString("code").equals(p.getString("smsCode"))) return fail(191, "wrong code");
            sms.put("verified", true);
            return ok(null);
        });
        // Binding needs the phone verified just before; the verification is used up.
        on(server, "/services/walletAccountBinds/createWalletAccount", (p, st, data, s) -> {
            String user = p.getString("userId");
            JSONObject sms = object(st, "sms").optJSONObject(user);
            if (sms == null || !sms.optBoolean("verified")) return fail(190, "phone not verified");
            if (object(st, "accounts").has(user)) return fail(409, "an account is bound already");
            object(st, "sms").remove(user);
            object(st, "accounts").put(user, new JSONObject().put("withdrawAccount", p.getString("withdrawAccount"))
                    .put("withdrawUserName", p.getString("withdrawUserName")).put("withdrawType", p.getString("withdrawType")));
            return ok(null);
        });
        on(server, "/services/walletAccountBinds/deleteWalletAccount", (p, st, data, s) ->
                object(st, "accounts").remove(p.getString("userId")) == null ? fail(185, "no account bound") : ok(null));
        // Checked against the rule and the balance as findWalletAccount gives them; the balance drops and a
        // bill waits for review.
        on(server, "/services/walletOrder/applyWithDrawMoney", (p, st, data, s) -> {
            String user = p.getString("userId");
            JSONObject account = object(st, "accounts").optJSONObject(user), rule = data.getJSONObject("withdrawRule");
            long cents = Math.round(Double.parseDouble(p.getString("count")) * 100);
            if (account == null) return fail(185, "no account bound");
            if (!contains(rule.getJSONArray("withdrawDays"), Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) return fail(172, "not a withdraw day");
            if (withdrawalsToday(st, user) >= rule.getInt("timesPerDay")) return fail(171, "no withdrawals left today");
            if (cents < Math.round(rule.getDouble("minValue") * 100)) return fail(170, "under the minimum");
            if (cents > Math.round(rule.getDouble("maxValue") * 100)) return fail(169, "over the maximum");
            if (cents > balance(st, user)) return fail(173, "over the balance");
            pay(st, user, -cents);
            JSONObject bill = bill(st, user, "WITHDRAW", cents, "审核中").put("status", "RUNNING")
                    .put("applyTime", time(System.currentTimeMillis())).put("withdrawAccount", account.getString("withdrawAccount"))
                    .put("withdrawType", account.getString("withdrawType"));
            return ok(new JSONObject(account.toString()).put("withdrawCount", cents / 100.0).put("applyDateTime", bill.getString("applyTime")));
        });
        // A user's bills, newest first; pages count from 1.
        on(server, "/services/walletTrace/getWalletTrace", (p, st, data, s) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject bill : objects(array(st, "bills"))) {
                if (bill.getString("userId").equals(p.getString("userId"))) mine.add(0, bill);
            }
            JSONArray page = new JSONArray();
            int size = p.getInt("size");
            for (int i = (p.getInt("page") - 1) * size; i < mine.size() && page.length() < size; i++) page.put(mine.get(i));
            return ok(new JSONObject().put("totalCount", mine.size()).put("data", page));
        });
        on(server, "/services/walletTrace/findWalletTraceDetail", (p, st, data, s) -> {
            JSONObject bill = find(array(st, "bills"), "walletTraceId", p.getInt("walletTraceId"));
            if (bill == null) return fail(404, "no such bill");
            return ok(new JSONObject(bill.toString()).put("money", bill.getDouble("walletCount")).put("traceId", bill.getInt("walletTraceId")));
        });
    }

    /** A route on the hall's hosts: the sign checked, the state loaded and saved around the handler, one request at a time. */
    private static void on(LocalServer server, String path, Handler handler) {
        server.route(HOSTS, path, r -> {
            synchronized (MissionRoutes.class) {
                JSONObject data = new JSONObject(server.readData("missions.json"));
                JSONObject p = "GET".equals(r.method) ? new JSONObject(r.params) : r.json();
                if (!signed(r, p, data)) return LocalServer.Reply.json(fail(403, "bad sign"));
                JSONObject state = server.load(STATE);
                JSONObject reply = handler.handle(p, state, data, server);
                server.save(STATE, state);
                return LocalServer.Reply.json(reply);
            }
        });
    }

    /** UrlEncryption.sign over every field but sign: HmacSHA256 of the URL-encoded sorted k=v&..., in Base64. */
    private static boolean signed(LocalServer.Request r, JSONObject p, JSONObject data) throws Exception {
        String key = data.getJSONObject("signKeys").optString(r.host, null), sign = p.optString("sign", null);
        if (key == null || sign == null) return false;
        Map<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (!k.equals("sign")) sorted.put(k, p.getString(k));
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(URLEncoder.encode(query.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8)));
        // A query's sign arrives decoded already; a body's carries the client's URL encoding.
        return expected.equals("GET".equals(r.method) ? sign : URLDecoder.decode(sign, "UTF-8"));
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("code", 200).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(int code, String error) throws Exception {
        return new JSONObject().put("success", false).put("code", code).put("error", error);
    }

    /** A mission as the hall shows it: its data, its period in ms, and the count left of its total. */
    private static JSONObject card(JSONObject m, JSONObject st) throws Exception {
        int total = m.getInt("totalCount");
        return new JSONObject(m.toString()).put("beginTime", day(m.getString("beginDate"), false)).put("endTime", day(m.getString("endDate"), true))
                .put("totalSnapshot", total).put("availableCount", total - taken(st, m.getInt("id")));
    }

    private static boolean inPeriod(JSONObject m) throws Exception {
        long now = System.currentTimeMillis();
        return day(m.getString("beginDate"), false) <= now && now <= day(m.getString("endDate"), true);
    }

    private static long day(String date, boolean end) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() + (end ? 86400000L - 1 : 0);
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static JSONObject mission(JSONObject data, int id) throws Exception {
        return find(data.getJSONArray("missions"), "id", id);
    }

    private static int taken(JSONObject st, int missionId) throws Exception {
        int n = 0;
        for (JSONObject instance : objects(array(st, "instances"))) {
            if (instance.getInt("missionId") == missionId) n++;
        }
        return n;
    }

    private static JSONObject instanceOf(JSONObject st, String user, int missionId) throws Exception {
        for (JSONObject instance : objects(array(st, "instances"))) {
            if (instance.getInt("missionId") == missionId && instance.getString("receiverId").equals(user)) return instance;
        }
        return null;
    }

    /** A user's logs not yet read at a layer ("mission": on its record), of a type and an instance (null, -1: any). */
    private static List<JSONObject> unread(JSONObject st, String user, String type, String layer, int instanceId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject log : objects(array(st, "logs"))) {
            if (log.getString("receiverId").equals(user) && (type == null || type.equals(log.getString("appLogType")))
                    && (instanceId < 0 || log.getInt("missionInstanceId") == instanceId) && !log.getJSONObject("read").optBoolean(layer)) {
                list.add(log);
            }
        }
        return list;
    }

    private static String mobile(LocalServer server, String user) throws Exception {
        JSONObject account = server.load("users.json").optJSONObject(user);
        return account == null ? "" : account.optString("mobile");
    }

    /** A wallet's balance, in cents. */
    private static long balance(JSONObject st, String user) throws Exception {
        return object(st, "wallets").optLong(user);
    }

    private static void pay(JSONObject st, String user, long cents) throws Exception {
        object(st, "wallets").put(user, balance(st, user) + cents);
    }

    private static JSONObject bill(JSONObject st, String user, String type, long cents, String desc) throws Exception {
        JSONObject bill = new JSONObject().put("walletTraceId", nextId(st)).put("userId", user).put("traceType", type)
                .put("walletCount", cents / 100.0).put("traceDesc", desc).put("gmtCreated", System.currentTimeMillis());
        array(st, "bills").put(bill);
        return bill;
    }

    private static int withdrawalsToday(JSONObject st, String user) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int n = 0;
        for (JSONObject bill : objects(array(st, "bills"))) {
            if (bill.getString("userId").equals(user) && bill.getString("traceType").equals("WITHDRAW")
                    && today.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(bill.getLong("gmtCreated"))))) n++;
        }
        return n;
    }

    private static int nextId(JSONObject st) throws Exception {
        int id = st.optInt("lastId") + 1;
        st.put("lastId", id);
        return id;
    }

    private static JSONObject find(JSONArray list, String key, int value) throws Exception {
        for (JSONObject o : objects(list)) {
            if (o.getInt(key) == value) return o;
        }
        return null;
    }

    private static boolean contains(JSONArray list, int value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getInt(i) == value) return true;
        }
        return false;
    }

    private static List<JSONObject> objects(JSONArray list) throws Exception {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) objects.add(list.getJSONObject(i));
        return objects;
    }

    private static JSONArray array(JSONObject st, String name) throws Exception {
        if (!st.has(name)) st.put(name, new JSONArray());
        return st.getJSONArray(name);
    }

    private static JSONObject object(JSONObject st, String name) throws Exception {
        if (!st.has(name)) st.put(name, new JSONObject());
        return st.getJSONObject(name);
    }
}

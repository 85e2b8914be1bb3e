// Part of the stand-in for the app's servers (LocalServer): the routes of the app's start. The version
// check and the update files answer from start-version.json; the boot-screen, home, lottery and
// pop-frame ads from start-ads.json; the template, font and unlock catalogues and the home order from
// start-catalogue.json (only what www/res.example holds is listed); the app recommendations from
// start-apps.json. Tracking hits are counted (counts.json, key "tj:<id>") and crash reports kept under
// the state folder (crashes/). Pictures, template folders, the font, the APK and the pages are in www/.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

class StartRoutes {
    static void register(LocalServer server) {
        // Utils.translate's service (the setting translate.url points here). Nothing can translate on
        // this machine: the text comes back as it was sent.
        server.route("*", "/translate", r -> LocalServer.Reply.json(new JSONObject().put("trans_result",
                new JSONArray().put(new JSONObject().put("src", r.param("q")).put("dst", r.param("q"))))));

        // Versions: the API's check (VersionUpManager), the APK check (UpdateApkService, read as GBK)
        // and the fix-jar check (RepairBugService).
        server.api("Init/UpdateApp", r -> updateApp(server, r.json().optString("version")));
        server.route("updates.example", "/andupdate/update.php", r -> {
            JSONObject v = data(server, "start-version.json");
            String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<update>\n<ver>" + v.getString("update_ver") + "</ver>\n<url>"
                    + esc(v.getString("apk")) + "</url>\n<info>" + esc(join(v.getJSONArray("details"), "\n")) + "</info>\n</update>\n";
            return new LocalServer.Reply(200, "text/xml; charset=GBK", xml.getBytes(Charset.forName("GBK")));
        });
        server.route("update.example", "/andupdate/update_plus.php", r -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?>\n<update>\n");
            JSONArray patches = data(server, "start-version.json").getJSONArray("patches");
            for (int i = 0; i < patches.length(); i++) {
                JSONObject p = patches.getJSONObject(i);
                if (p.getString("app_ver").equals(r.param("app_ver"))) {
                    xml.append("<md5>").append(p.getString("md5")).append("</md5>\n<url>").append(esc(p.getString("url")))
                            .append("</url>\n<info>").append(esc(p.getString("info"))).append("</info>\n");
                }
            }
            return new LocalServer.Reply(200, "text/xml; charset=GBK", xml.append("</update>\n").toString().getBytes(Charset.forName("GBK")));
        });

        // Ads: the positions asked, from the one ad file; the boot screen's list; tracking hits.
        LocalServer.Route ads = r -> {
            String pos = r.param("pos");
            return adsXml(data(server, "start-ads.json"), pos == null ? Arrays.<String>asList() : Arrays.asList(pos.split(",")));
        };
        server.route("img.example", "/mtmpfile/API/ad/get_ads2.php", ads);
        server.route("img-wifi.vendor.example,img-wifi.example", "/api/ad/get_ads2.php", ads);
        server.route("ads.example", "/ad/get_ads3.php", ads);
        server.route("ads.example", "/topic/interface/topic_list_android.php", r -> bootAds(data(server, "start-ads.json")));
        server.route("ads.example", "/tj.php", r -> LocalServer.Reply.text("text/plain", "ok " + server.count("tj:" + r.param("id"))));

        // The home order (HomeResManager and the older MainPageResource ask two paths).
        LocalServer.Route order = r -> {
            JSONArray sort = new JSONArray();
            JSONArray ids = data(server, "start-catalogue.json").getJSONArray("home_order");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject item = new JSONObject().put("id", ids.getString(i));
                if (www(server, "img-wifi.example/mtmpfile/cover/" + ids.getString(i) + ".png").isFile()) {
                    item.put("coverThumbURL", "http://img-wifi.example/mtmpfile/cover/" + ids.getString(i) + ".png");
                }
                sort.put(item);
            }
            return LocalServer.Reply.json(new JSONObject().put("sort", sort));
        };
        server.route("img-wifi.example", "/mtmpfile/API/home_order/android.php", order);
        server.route("img-wifi.example", "/mtmpfile/API/app/home_order/android.php", order);

        // Catalogues (GsonUtils, SwitchUtils).
        server.route("res.example,backup.example", "/api/template/android.php", r -> templates(server));
        server.route("res.example,backup.example", "/api/font/android.php", r -> fonts(server));
        server.route("res.example,backup.example", "/api/unlock/android.php",
                r -> LocalServer.Reply.json(data(server, "start-catalogue.json").getJSONArray("switches")));

        // App recommendations (AppSetsManager) and the page each one's link opens.
        server.route("img-wifi2.appvendor.example", "/myvendor/mtmpfile/MobileAPI/rmd/app_list.php", r -> apps(server));
        server.route("img-wifi2.appvendor.example", "/myvendor/mtmpfile/MobileAPI/rmd/app.php", r -> {
            JSONArray apps = new JSONArray(server.readData("start-apps.json"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject a = apps.getJSONObject(i);
                if (a.getString("id").equals(r.param("id"))) {
                    return LocalServer.Reply.text("text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                            + esc(a.getString("name")) + "</title></head>\n<body><h1>" + esc(a.getString("name")) + "</h1><p>"
                            + esc(a.getString("info")) + "</p></body></html>\n");
                }
            }
            return LocalServer.Reply.notFound();
        });

        // Crash reports (UploadException: multipart, part file1), kept under the state folder.
        server.route("errors.example", "/anderror/android_upload_err.php", r -> crash(server, r));

        // The pages the code opens in its browser.
        page(server, "wap.vendor.example", "/jane/prod/public/index.php", "wap.vendor.example/jane/prod/public/index.html");
        page(server, "test.vendor.example", "/beauty/app/wap/jane/beta/public/index.php", "wap.vendor.example/jane/prod/public/index.html");
        page(server, "wap.vendor.example", "/jane/app_course/index.php", "wap.vendor.example/jane/app_course/index.html");
        page(server, "feedback.example,m.feedback.example,m.vendor.example", "/app/feedback/index.php", "feedback.example/app/feedback/index.html");
        page(server, "www.studio.example", "/jianpin/wap/credit_description.php", "www.studio.example/jianpin/wap/credit_description.html");
        page(server, "j-world.app.example,world.app.example,world-ios.app.example", "/m.php", "j-world.app.example/m.html");
    }

    /** ret_data of Init/UpdateApp: the data's version when it is newer than the client's, else none. */
    static LocalServer.Reply updateApp(LocalServer server, String clientVersion) throws Exception {
        JSONObject v = data(server, "start-version.json");
        JSONObject data = new JSONObject().put("update_type", 0).put("pop_version", "");
        if (newer(v.getString("version"), clientVersion)) {
            data.put("update_type", v.getInt("update_type")).put("pop_version", v.getString("version"))
                    .put("version", new JSONObject().put("val", v.getString("version")))
                    .put("details", new JSONObject().put("val", v.getJSONArray("details")))
                    .put("details_url_btn", new JSONObject().put("is_show", 1).put("val", v.getString("details_url")))
                    .put("download_url_btn", new JSONObject().put("is_show", 1).put("val", v.getString("apk")))
                    .put("is_ignore", new JSONObject().put("is_show", v.getInt("update_type") == 1 ? 0 : 1));
        }
        return LocalServer.apiReply(0, "", data);
    }

    static boolean newer(String latest, String client) {
        String[] a = latest.split("\\."), b = client == null ? new String[0] : client.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** get_ads2/get_ads3: the date, each asked position the data has, and the common tracking URL. */
    static LocalServer.Reply adsXml(JSONObject data, List<String> asked) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<adv>\n<date>").append(data.getLong("date")).append("</date>\n");
        JSONObject positions = data.getJSONObject("positions");
        for (String id : asked) {
            JSONObject ad = positions.optJSONObject(id.trim());
            if (ad == null) continue;
            xml.append("<pos id=\"").append(esc(id.trim())).append("\">\n<url>").append(enc(ad.getString("url"))).append("</url>\n<pic>")
                    .append(enc(ad.getString("pic"))).append("</pic>\n<ad_banner>").append(esc(ad.getString("ad_banner")))
                    .append("</ad_banner>\n<ad_show>").append(enc(ad.getString("ad_show"))).append("</ad_show>\n</pos>\n");
        }
        xml.append("<ad_common_url>").append(esc(data.getString("common_url"))).append("</ad_common_url>\n</adv>\n");
        return LocalServer.Reply.text("text/xml; charset=utf-8", xml.toString());
    }

    /** topic_list_android.php: the boot-screen ads (AdvertisementUtils). */
    static LocalServer.Reply bootAds(JSONObject data) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<boot_screen>\n");
        JSONArray list = data.getJSONArray("boot_screen");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ad = list.getJSONObject(i);
            xml.append("<ad>\n<id>").append(ad.getInt("id")).append("</id>\n");
            for (int p = 0; p < ad.getJSONArray("pics").length(); p++) {
                xml.append("<pic>").append(esc(ad.getJSONArray("pics").getString(p))).append("</pic>\n");
            }
            for (String key : new String[]{"tj_url", "click_url", "probability", "show_time", "begin_time", "end_time",
                    "video_play_times", "play_times_type", "replay_btn_show", "ad_type"}) {
                xml.append('<').append(key).append('>').append(esc(ad.get(key).toString())).append("</").append(key).append(">\n");
            }
            xml.append("</ad>\n");
        }
        return LocalServer.Reply.text("text/xml; charset=utf-8", xml.append("</boot_screen>\n").toString());
    }

    /** The template catalogue: each listed template whose folder www holds, its picture counts from its style.json. */
    static LocalServer.Reply templates(LocalServer server) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = data(server, "start-catalogue.json").getJSONArray("templates");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            String id = String.valueOf(t.getLong("id"));
            File style = www(server, "res.example/template/" + id + ".zip/style.json");
            if (!style.isFile()) continue;
            JSONObject s = new JSONObject(new String(Files.readAllBytes(style.toPath()), StandardCharsets.UTF_8));
            JSONObject res = new JSONObject().put("info", "http://res.example/template/" + id + ".zip")
                    .put("maxPicNum", s.getInt("maxPicNum")).put("minPicNum", s.getInt("minPicNum")).put("proportion", t.getString("proportion"));
            out.put(new JSONObject().put("id", t.getLong("id")).put("name", t.getString("name")).put("restype", t.getString("restype"))
                    .put("type", t.getInt("type")).put("order", t.getLong("order")).put("tracking_code", t.getLong("id"))
                    .put("file_tracking_id", id).put("thumb_80", "http://res.example/template/thumb/" + id + ".png")
                    .put("thumb_120", "http://res.example/template/thumb/" + id + ".png").put("res_arr", new JSONArray().put(res)));
        }
        return LocalServer.Reply.json(out);
    }

    /** The font catalogue: each listed font whose file www holds, with its size. */
    static LocalServer.Reply fonts(LocalServer server) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = data(server, "start-catalogue.json").getJSONArray("fonts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject f = list.getJSONObject(i);
            File file = www(server, "res.example/font/" + f.getString("file"));
            if (!file.isFile()) continue;
            String thumb = "http://res.example/font/thumb/" + f.getString("id") + ".png";
            out.put(new JSONObject().put("id", Long.parseLong(f.getString("id"), 16)).put("name", f.getString("name"))
                    .put("restype", f.getString("restype")).put("type", 0).put("order", f.getLong("order"))
                    .put("file_tracking_id", f.getString("id")).put("thumb_80", thumb).put("thumb_120", thumb).put("size", file.length())
                    .put("res_arr", new JSONArray().put(new JSONObject().put("info", "http://res.example/font/" + f.getString("file")))));
        }
        return LocalServer.Reply.json(out);
    }

    /** app_list.php: the recommended apps, links URL-encoded. */
    static LocalServer.Reply apps(LocalServer server) throws Exception {
        String base = "https://img-wifi2.appvendor.example/myvendor/mtmpfile/MobileAPI/rmd/";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
        JSONArray apps = new JSONArray(server.readData("start-apps.json"));
        for (int i = 0; i < apps.length(); i++) {
            JSONObject a = apps.getJSONObject(i);
            xml.append("<item id=\"").append(esc(a.getString("id"))).append("\">\n<class-id>").append(esc(a.getString("class_id")))
                    .append("</class-id>\n<name>").append(esc(a.getString("name"))).append("</name>\n<thumb>")
                    .append(enc(base + "thumb/" + a.getString("thumb"))).append("</thumb>\n<downloadurl>")
                    .append(enc(base + "app.php?id=" + a.getString("id"))).append("</downloadurl>\n<info>")
                    .append(esc(a.getString("info"))).append("</info>\n</item>\n");
        }
        return LocalServer.Reply.text("text/xml; charset=utf-8", xml.append("</list>\n").toString());
    }

    /** Keeps the multipart part file1 as crashes/<its file name> under the state folder. */
    static LocalServer.Reply crash(LocalServer server, LocalServer.Request r) throws Exception {
        String type = r.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return new LocalServer.Reply(400, "text/plain", "multipart expected".getBytes(StandardCharsets.UTF_8));
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9).trim())) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file1\"")) continue;
            String head = part.substring(0, end);
            int f = head.indexOf("filename=\"");
            String name = f < 0 ? "report.xml" : head.substring(f + 10, head.indexOf('"', f + 10)).replaceAll("[^A-Za-z0-9_.-]", "_");
            String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            File out = new File(server.state, "crashes/" + name);
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            server.log("crash report kept: " + out);
            return LocalServer.Reply.text("text/plain", "ok");
        }
        return new LocalServer.Reply(400, "text/plain", "no file1".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain HTML page of www, answered on the given hosts and path. */
    private static void page(LocalServer server, String hosts, String path, String file) {
        server.route(hosts, path, r -> new LocalServer.Reply(200, "text/html; charset=utf-8", Files.readAllBytes(www(server, file).toPath())));
    }

    private static JSONObject data(LocalServer server, String name) throws Exception {
        return new JSONObject(server.readData(name));
    }

    private static File www(LocalServer server, String path) {
        return new File(server.data("www"), path);
    }

    private static String join(JSONArray lines, String sep) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) s.append(i == 0 ? "" : sep).append(lines.getString(i));
        return s.toString();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

// Part of the stand-in for the app's servers (LocalServer): the campaign, share and topic routes.
// Campaigns and topics are the data of campaigns.json; their pictures and template zips are files
// under www/img-wifi.app.example/business/. Tracking hits are counted (counts.json, "campaign <id>
// <event>"); topic posts are kept in topic-posts.json with their files under topic-posts/.
package localserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import localserver.LocalServer.Reply;
import localserver.LocalServer.Request;

class CampaignRoutes {
    static void register(LocalServer server) {
        // The campaign bundle, on each host and path the code builds it with ("channel_value" is
        // the id of the home ad's AdvJane://?id=).
        LocalServer.Route bundle = r -> {
            JSONObject campaign = campaign(server, r.param("channel_value"));
            return campaign == null ? Reply.notFound() : Reply.json(campaign.getJSONObject("bundle"));
        };
        server.route("img-wifi.app.example", "/myapp/mtmpfile/API/jianpin/business/android.php", bundle);
        server.route("api.vendor.example", "/business/android.php", bundle);
        server.route("img-wifi.vendor.example", "/myvendor/mtmpfile/API/app/business/android.php", bundle);
        server.route("img-wifi.vendor.example", "/myvendor/mtmpfile/API/jianpin/business/android.php", bundle);

        // The bundles' tracking_code_* addresses: a hit of a known campaign is counted.
        server.route("img-wifi.app.example", "/business/track.php", r -> {
            if (campaign(server, r.param("id")) == null || r.param("event") == null) return Reply.notFound();
            server.count("campaign " + r.param("id") + " " + r.param("event"));
            return Reply.text("text/plain", "ok");
        });

        // The topics of the publish page (SavePage and BrowseWorksPage post, ActTopicData gets).
        LocalServer.Route topicList = r -> {
            JSONArray all = topics(server), topics = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject topic = all.getJSONObject(i);
                topics.put(new JSONObject().put("tag_name", topic.getString("tag_name"))
                        .put("full_tag_name", topic.getString("full_tag_name")));
            }
            return Reply.json(new JSONObject().put("code", 200).put("message", "Success!")
                    .put("ver", Integer.toHexString(topics.toString().hashCode()))
                    .put("data", new JSONObject().put("ret_code", 0).put("ret_data", topics)));
        };
        server.route("api.example,www1.app.example", "/app/api/get_activity_tag_list_api.php", topicList);

        // A picture or video posted to a campaign's topic (UploadMedia: post_str with channel_value,
        // share, media_type, the files opus and media_url), or a further share of one (show_id).
        for (String kind : new String[]{"jane", "app"}) {
            server.route("www1.vendor.example", "/topic/interface/" + kind + "_post_business_add.php", r -> post(server, r, false));
            server.route("www1.vendor.example", "/topic/interface/" + kind + "_post_business_update.php", r -> post(server, r, true));
        }
        // The page a post's share link opens, and its picture.
        server.route("www1.vendor.example", "/topic/show.php", r -> {
            JSONObject post = server.load("topic-posts.json").optJSONObject(String.valueOf(r.param("show_id")));
            if (post == null) return Reply.notFound();
            JSONObject campaign = campaign(server, post.getString("channel_value"));
            String title = campaign == null ? post.getString("channel_value") : campaign.getJSONObject("bundle").optString("businessNickname");
            return html(title, "<p>" + escape(post.optString("content")) + "</p>"
                    + (post.has("opus") ? "<img src=\"opus.php?show_id=" + r.param("show_id") + "\">" : ""));
        });
        server.route("www1.vendor.example", "/topic/opus.php", r -> {
            JSONObject post = server.load("topic-posts.json").optJSONObject(String.valueOf(r.param("show_id")));
            if (post == null || !post.has("opus")) return Reply.notFound();
            return new Reply(200, "image/jpeg", Files.readAllBytes(new File(server.state, post.getString("opus")).toPath()));
        });

        // A WeChat public account's code (EditQRCodeInfoPage): a QR picture of the account name.
        server.route("open.weixin.qq.com", "/qr/code/", r -> {
            String name = r.param("username");
            if (name == null || name.trim().isEmpty()) return Reply.notFound();
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(name, BarcodeFormat.QR_CODE, 258, 258, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        });

        // The event page of a topic ("查看活动" after a publish; the title comes gb2312-encoded), else
        // the events page of www (the plaza's links, home's hp3 item, the boot ad, the lottery icon).
        server.route("events.example", "/m.php", r -> {
            String title = r.param("title");
            JSONArray topics = topics(server);
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                String name = topic.getString("tag_name");
                // The query is read as UTF-8: the same reading of the name's gb2312 form matches.
                if (name.equals(title) || URLDecoder.decode(URLEncoder.encode(name, "gb2312"), "UTF-8").equals(title)) {
                    return html(topic.getString("full_tag_name"), "<p>" + escape(topic.optString("description")) + "</p>");
                }
            }
            return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(server.data("www/events.example/m.html").toPath()));
        });

        // The app's share link (a campaign's, with its channel_value) and the sign-in callbacks.
        server.route("share.example", "/app/share.php", r -> {
            JSONObject campaign = campaign(server, r.param("channel_value"));
            if (r.param("channel_value") != null && campaign == null) return Reply.notFound();
            JSONObject page = campaign == null ? new JSONObject(server.readData("campaigns.json")).getJSONObject("app")
                    : campaign.getJSONObject("bundle");
            return html(page.optString("businessNickname"), "<p>" + escape(page.optString("share_txt")) + "</p>");
        });
        for (String provider : new String[]{"sina", "qq", "twitter", "tumblr"}) {
            server.route("share.example", "/app/" + provider + "_callback.php", r -> {
                boolean granted = r.param("code") != null || r.param("oauth_verifier") != null;
                return html(provider, "<p>" + (granted ? "授权成功，请返回简拼。" : "授权未完成。") + "</p>");
            });
        }
    }

    private static JSONObject campaign(LocalServer server, String id) throws Exception {
        JSONArray campaigns = new JSONObject(server.readData("campaigns.json")).getJSONArray("campaigns");
        for (int i = 0; i < campaigns.length(); i++) {
            if (campaigns.getJSONObject(i).getString("id").equals(id)) return campaigns.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray topics(LocalServer server) throws Exception {
        return new JSONObject(server.readData("campaigns.json")).getJSONArray("topics");
    }

    /** Stores a new post, or adds a share to a stored one; answers as the share pages read it. */
    private static Reply post(LocalServer server, Request r, boolean update) throws Exception {
        Map<String, byte[]> parts = multipart(r);
        JSONObject posts = server.load("topic-posts.json");
        String share = text(parts.get("share"));
        String id;
        if (update) {
            id = text(parts.get("show_id"));
            if (id == null || !posts.has(id)) return result("fail", null, null);
        } else {
            JSONObject postStr = new JSONObject(text(parts.get("post_str")));
            if (campaign(server, postStr.optString("channel_value")) == null || !parts.containsKey("opus")) {
                return result("fail", null, null);
            }
            id = String.valueOf(server.count("topic posts"));
            JSONObject post = new JSONObject(postStr.toString()).put("media_type", parts.containsKey("media_url") ? "video" : "image")
                    .put("shares", new JSONArray());
            for (String file : new String[]{"opus", "media_url"}) {
                if (!parts.containsKey(file)) continue;
                String name = "topic-posts/" + id + "-" + file;
                new File(server.state, "topic-posts").mkdirs();
                Files.write(new File(server.state, name).toPath(), parts.get(file));
                post.put(file, name);
            }
            posts.put(id, post);
        }
        posts.getJSONObject(id).getJSONArray("shares").put(share);
        server.save("topic-posts.json", posts);
        return result("success", "http://www1.vendor.example/topic/show.php?show_id=" + id, id);
    }

    private static Reply result(String message, String link, String showId) throws Exception {
        JSONObject result = new JSONObject().put("ResultMessage", message);
        if (link != null) result.put("share_img_link", link).put("show_id", Integer.parseInt(showId));
        return Reply.json(new JSONObject().put("Result", result));
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = r.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(r.body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(r.body, delimiter, headStart);
            int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(r.body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                parts.put(name, Arrays.copyOfRange(r.body, headEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] part) {
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }

    private static Reply html(String title, String body) {
        return Reply.text("text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

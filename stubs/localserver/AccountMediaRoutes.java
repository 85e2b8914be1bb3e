// Part of the stand-in for the app's servers (LocalServer), with AccountRoutes: uploads (the avatar
// store's upload tickets and multipart uploads, the OSS tokens and the object store's PUT and GET
// on oss.example), the timeline (works a user published, by date) and the cloud album (folders and
// photos per user, the volume from what is stored). Uploaded files are kept under the state folder
// (files/<key>) and served at http://oss.example/<key>. State: uploads, articles, folders, photos.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static localserver.AccountRoutes.Refused;
import static localserver.AccountRoutes.SERVER_ERROR;
import static localserver.AccountRoutes.api;
import static localserver.AccountRoutes.hex;
import static localserver.AccountRoutes.list;
import static localserver.AccountRoutes.now;
import static localserver.AccountRoutes.section;
import static localserver.AccountRoutes.server;
import static localserver.AccountRoutes.user;

class AccountMediaRoutes {
    static final String STORE = "http://oss.example/", BUCKET = "jane-photos";
    static final long UPLOAD_LIFETIME = 3600, MB = 1024 * 1024;

    static void register() {
        api("Common/GetBeautyOssToken", (p, r) -> {
            String userId = user(p);
            JSONObject uploads = server.load("uploads.json");
            String identify = hex(8), fileName = userId + "/avatar-" + hex(8) + "." + p.optString("file_ext", "jpg");
            JSONObject ticket = new JSONObject().put("user_id", userId).put("access_key", hex(8)).put("access_token", hex(16))
                    .put("file_name", fileName).put("expires", now() + UPLOAD_LIFETIME);
            section(uploads, "tickets").put(identify, ticket);
            server.save("uploads.json", uploads);
            return new JSONObject().put("identify", identify).put("access_key", ticket.getString("access_key"))
                    .put("access_token", ticket.getString("access_token")).put("expire_in", String.valueOf(UPLOAD_LIFETIME))
                    .put("file_name", fileName).put("file_url", STORE + fileName);
        });
        server.route("upload.example,upload-wifi.example", "/store/upload", AccountMediaRoutes::storeUpload);
        api("Common/AliyunOSSToken", (p, r) -> {
            String userId = user(p);
            JSONObject uploads = server.load("uploads.json");
            String token = hex(24), keyId = "STS." + hex(8);
            long expires = now() + UPLOAD_LIFETIME;
            section(uploads, "sts").put(token, new JSONObject().put("user_id", userId).put("access_key_id", keyId).put("expires", expires));
            server.save("uploads.json", uploads);
            JSONArray names = new JSONArray(), urls = new JSONArray();
            for (int i = 0; i < Math.max(1, Math.min(p.optInt("file_base_name_count", 1), 20)); i++) {
                String name = userId + "/" + hex(8);
                names.put(name);
                urls.put(STORE + name);
            }
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            return new JSONObject().put("access_key_id", keyId).put("access_key_secret", hex(16)).put("security_token", token)
                    .put("bucket_name", BUCKET).put("endpoint", STORE.substring(0, STORE.length() - 1)).put("expire_in", gmt.format(new Date(expires * 1000)))
                    .put("file_base_name_arr", names).put("file_base_name_url_arr", urls);
        });
        server.route("oss.example", "/*", AccountMediaRoutes::objectStore);

        api("article/create", (p, r) -> {
            String userId = user(p);
            JSONObject all = server.load("articles.json");
            String url = p.optString("cover_img_url");
            list(all, userId).put(new JSONObject().put("art_id", String.valueOf(server.count("art_id"))).put("source_img_url", url)
                    .put("cover_img_url", url).put("cover_img_url_145", url).put("cover_img_url_404_718", url)
                    .put("resolution", p.optString("resolution")).put("type", p.optInt("type")).put("tag", p.optString("tag"))
                    .put("userwords", p.optString("userwords")).put("os", p.optString("os")).put("model", p.optString("model"))
                    .put("time", String.valueOf(now())));
            server.save("articles.json", all);
            return null;
        });
        api("article/GetTimeData", AccountMediaRoutes::timeData);
        api("article/myTimeline", AccountMediaRoutes::myTimeline);
        api("article/destroy", (p, r) -> {
            String userId = user(p);
            JSONObject all = server.load("articles.json");
            JSONArray works = list(all, userId);
            int at = indexOf(works, "art_id", p.optString("art_id"));
            if (at < 0) throw new Refused(AccountRoutes.NOT_THERE, "作品不存在");
            deleteFile(userId, works.getJSONObject(at).getString("source_img_url"));
            works.remove(at);
            server.save("articles.json", all);
            return null;
        });
        api("User/PublishWorldArticle", (p, r) -> {
            String userId = user(p);
            if (!p.optString("poco_id").equals(server.load("users.json").getJSONObject(userId).optString("poco_id"))) {
                throw new Refused(AccountRoutes.TOKEN_INVALID, "账号不符");
            }
            JSONObject all = server.load("articles.json");
            list(section(all, "world"), userId).put(new JSONObject().put("art_id", String.valueOf(server.count("art_id")))
                    .put("img_url", p.optString("img_url")).put("content", p.optString("content")).put("time", String.valueOf(now())));
            server.save("articles.json", all);
            return null;
        });

        api("CloudPhotos/GetFolderList", (p, r) -> {
            String userId = user(p);
            JSONArray folders = list(server.load("folders.json"), userId), photos = list(server.load("photos.json"), userId), out = new JSONArray();
            for (int i = 0; i < folders.length(); i++) {
                JSONObject folder = new JSONObject(folders.getJSONObject(i).toString());
                int count = 0;
                for (int j = 0; j < photos.length(); j++) {
                    if (photos.getJSONObject(j).getString("folder_id").equals(folder.getString("folder_id"))) {
                        count++;
                        folder.put("cover_img_url", photos.getJSONObject(j).getString("img_url"));
                    }
                }
                out.put(folder.put("img_count", count));
            }
            return new JSONObject().put("list", out);
        });
        api("CloudPhotos/createFolder", (p, r) -> {
            String userId = user(p);
            if (p.optString("folder_name").trim().isEmpty()) throw new Refused(SERVER_ERROR, "相册名不能为空");
            JSONObject all = server.load("folders.json");
            list(all, userId).put(new JSONObject().put("folder_id", String.valueOf(server.count("folder_id"))).put("folder_name", p.getString("folder_name"))
                    .put("cat_id", p.optString("cat_id", "0")).put("add_time", now()));
            server.save("folders.json", all);
            return null;
        });
        api("CloudPhotos/UpdateFolder", (p, r) -> {
            JSONObject all = server.load("folders.json");
            JSONObject folder = folder(list(all, user(p)), p.optString("folder_id"));
            folder.put("folder_name", p.optString("folder_name", folder.getString("folder_name"))).put("cat_id", p.optString("cat_id", folder.getString("cat_id")));
            server.save("folders.json", all);
            return null;
        });
        api("CloudPhotos/SavePhoto", AccountMediaRoutes::savePhoto);
        api("CloudPhotos/GetFolderImgList", (p, r) -> {
            String userId = user(p);
            folder(list(server.load("folders.json"), userId), p.optString("folder_id"));
            JSONArray photos = list(server.load("photos.json"), userId), page = new JSONArray();
            List<JSONObject> inFolder = new ArrayList<>();
            for (int i = photos.length() - 1; i >= 0; i--) {
                if (photos.getJSONObject(i).getString("folder_id").equals(p.optString("folder_id"))) inFolder.add(photos.getJSONObject(i));
            }
            int size = Math.max(p.optInt("page_size", 60), 1), from = (Math.max(p.optInt("page_no", 1), 1) - 1) * size;
            for (int i = from; i < Math.min(inFolder.size(), from + size); i++) page.put(inFolder.get(i));
            return new JSONObject().put("list", page).put("total", inFolder.size());
        });
        api("CloudPhotos/movePhoto", (p, r) -> {
            String userId = user(p);
            folder(list(server.load("folders.json"), userId), p.optString("to_folder_id"));
            JSONObject all = server.load("photos.json");
            for (JSONObject photo : photos(list(all, userId), p.optString("photo_ids"))) {
                if (p.has("from_folder_id") && !photo.getString("folder_id").equals(p.getString("from_folder_id"))) {
                    throw new Refused(SERVER_ERROR, "照片不在这个相册里");
                }
                photo.put("folder_id", p.getString("to_folder_id"));
            }
            server.save("photos.json", all);
            return null;
        });
        api("CloudPhotos/DelPhoto", (p, r) -> {
            String userId = user(p);
            JSONObject all = server.load("photos.json");
            JSONArray photos = list(all, userId);
            for (JSONObject photo : photos(photos, p.optString("photo_ids"))) {
                photos.remove(indexOf(photos, "photo_id", photo.getString("photo_id")));
                deleteFile(userId, photo.getString("img_url"));
            }
            server.save("photos.json", all);
            return null;
        });
        api("CloudPhotos/GetVolume", (p, r) -> {
            long used = used(user(p));
            long unit = "KB".equalsIgnoreCase(p.optString("unit")) ? 1024 : "GB".equalsIgnoreCase(p.optString("unit")) ? 1024 * MB : MB;
            long max = AccountRoutes.data.getLong("cloud_volume_mb") * MB;
            return new JSONObject().put("used_volume", String.valueOf((used + unit - 1) / unit)).put("max_volume", String.valueOf(max / unit));
        });
    }

    // ---- uploads ----

    /** The key of a stored file's URL (http or https on the store's host), or null. */
    static String key(String url) {
        Matcher m = Pattern.compile("^https?://oss\\.example/(.+)$").matcher(url);
        return m.find() ? m.group(1) : null;
    }

    /** The stored key of a key; a thumbnail (key_sNNN) or another suffix of the same object is that object. */
    static String storedKey(String key) throws Exception {
        if (key == null || key.contains("..")) return null;
        JSONObject files = section(server.load("uploads.json"), "files");
        String base = key.replaceFirst("_s\\d+$", "").replaceFirst("\\.[A-Za-z0-9]+$", "");
        for (Iterator<String> it = files.keys(); it.hasNext() && !files.has(key); ) {
            String k = it.next();
            if (k.replaceFirst("\\.[A-Za-z0-9]+$", "").equals(base)) key = k;
        }
        return files.has(key) ? key : null;
    }

    static void keep(String userId, String key, byte[] bytes) throws Exception {
        File f = new File(server.state, "files/" + key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        JSONObject uploads = server.load("uploads.json");
        section(uploads, "files").put(key, new JSONObject().put("user_id", userId).put("size", bytes.length).put("add_time", now()));
        server.save("uploads.json", uploads);
    }

    /** Deletes the user's stored file behind url (a file of another user, or none, stays). */
    static void deleteFile(String userId, String url) throws Exception {
        String key = storedKey(key(url));
        JSONObject uploads = server.load("uploads.json");
        JSONObject file = key == null ? null : section(uploads, "files").getJSONObject(key);
        if (file != null && file.getString("user_id").equals(userId)) {
            section(uploads, "files").remove(key);
            server.save("uploads.json", uploads);
            Files.deleteIfExists(new File(server.state, "files/" + key).toPath());
        }
    }

    /** The avatar store: a multipart upload (fields data and upFile) under a ticket of GetBeautyOssToken. */
    static LocalServer.Reply storeUpload(LocalServer.Request r) throws Exception {
        synchronized (AccountRoutes.LOCK) {
            Map<String, byte[]> parts = multipart(r);
            JSONObject uploads = server.load("uploads.json");
            JSONObject ticket = section(uploads, "tickets").optJSONObject(String.valueOf(r.param("identify")));
            String key = parts.containsKey("data") ? new JSONObject(new String(parts.get("data"), StandardCharsets.UTF_8)).getJSONObject("params").optString("key") : "";
            if (ticket == null || ticket.getLong("expires") < now() || !ticket.getString("access_key").equals(r.param("access_key"))
                    || !ticket.getString("access_token").equals(r.param("access_token")) || !ticket.getString("file_name").equals(key) || !parts.containsKey("upFile")) {
                return new LocalServer.Reply(403, "application/json", new JSONObject().put("code", 403).put("message", "upload refused").toString().getBytes(StandardCharsets.UTF_8));
            }
            section(uploads, "tickets").remove(String.valueOf(r.param("identify")));
            server.save("uploads.json", uploads);
            keep(ticket.getString("user_id"), key, parts.get("upFile"));
            return LocalServer.Reply.json(new JSONObject().put("code", 0).put("message", "").put("data", new JSONObject().put("file_url", STORE + key)));
        }
    }

    static Map<String, byte[]> multipart(LocalServer.Request r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(r.headers.getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(type.substring(at + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** The OSS object store: PUT under a security token of AliyunOSSToken (keys under the user's folder), GET of what was put. */
    static LocalServer.Reply objectStore(LocalServer.Request r) throws Exception {
        String key = r.path.substring(1);
        synchronized (AccountRoutes.LOCK) {
            if (r.method.equals("PUT")) {
                JSONObject sts = section(server.load("uploads.json"), "sts").optJSONObject(String.valueOf(r.headers.getFirst("x-oss-security-token")));
                String authorization = String.valueOf(r.headers.getFirst("Authorization"));
                if (sts == null || sts.getLong("expires") < now() || !authorization.startsWith("OSS " + sts.getString("access_key_id") + ":")
                        || !key.startsWith(sts.getString("user_id") + "/") || key.contains("..")) {
                    return new LocalServer.Reply(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                            + "<Message>The security token does not allow this key.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                }
                keep(sts.getString("user_id"), key, r.body);
                return new LocalServer.Reply(200, "text/plain", new byte[0]);
            }
            key = storedKey(key);
            File f = new File(server.state, "files/" + key);
            if (key == null || !f.isFile()) return LocalServer.Reply.notFound();
            String name = key.toLowerCase(Locale.US);
            return new LocalServer.Reply(200, name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg", Files.readAllBytes(f.toPath()));
        }
    }

    // ---- timeline ----

    static int indexOf(JSONArray list, String field, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(field).equals(value)) return i;
        }
        return -1;
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000));
    }

    /** How many works the user published on each day from begin_time to end_time (yyyy-M-d), by date. */
    static Object timeData(JSONObject p, LocalServer.Request r) throws Exception {
        JSONArray works = list(server.load("articles.json"), user(p));
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
        long begin = in.parse(p.optString("begin_time", "1970-1-1")).getTime() / 1000, end = in.parse(p.optString("end_time", "2100-1-1")).getTime() / 1000 + 24 * 3600;
        TreeMap<String, Integer> days = new TreeMap<>();
        for (int i = 0; i < works.length(); i++) {
            long time = works.getJSONObject(i).getLong("time");
            if (time >= begin && time < end) days.merge(day(time), 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : days.entrySet()) out.put(new JSONObject().put("count", e.getValue()).put("timeline", e.getKey()));
        return new JSONObject().put("list", out);
    }

    /**
     * A page of the user's works: sort 1 the older ones, newest first, sort 2 the newer ones, oldest
     * first; next to the work art_id (none next to a work the user doesn't have, such as a deleted
     * one), or, with no art_id, from the end of the day time (sort 1) or its start (sort 2).
     */
    static Object myTimeline(JSONObject p, LocalServer.Request r) throws Exception {
        JSONArray works = list(server.load("articles.json"), user(p));
        boolean newer = "2".equals(p.optString("sort"));
        long anchor;
        String artId = p.isNull("art_id") ? "" : p.optString("art_id");
        int at = indexOf(works, "art_id", artId);
        if (at < 0 && !artId.isEmpty()) return new JSONObject().put("art_data", new JSONArray());
        if (at >= 0) {
            anchor = works.getJSONObject(at).getLong("time");
        } else {
            String time = p.optString("time");
            long dayStart = time.isEmpty() ? now() : new SimpleDateFormat("yyyy-M-d", Locale.US).parse(time).getTime() / 1000;
            anchor = newer ? dayStart - 1 : (time.isEmpty() ? now() : dayStart + 24 * 3600);
        }
        List<JSONObject> page = new ArrayList<>();
        for (int i = 0; i < works.length(); i++) {
            JSONObject work = works.getJSONObject(i);
            long time = work.getLong("time");
            boolean after = time > anchor || (time == anchor && at >= 0 && i > at);
            boolean before = time < anchor || (time == anchor && at >= 0 && i < at);
            if (newer ? after : before) page.add(work);
        }
        if (!newer) Collections.reverse(page);
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(page.size(), Math.max(p.optInt("page_size", 20), 1)); i++) out.put(page.get(i));
        return new JSONObject().put("art_data", out);
    }

    // ---- cloud album ----

    static JSONObject folder(JSONArray folders, String id) throws Exception {
        int at = indexOf(folders, "folder_id", id);
        if (at < 0) throw new Refused(SERVER_ERROR, "相册不存在");
        return folders.getJSONObject(at);
    }

    /** The user's photos with the listed ids (comma-separated); a missing one refuses all. */
    static List<JSONObject> photos(JSONArray photos, String ids) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            int at = indexOf(photos, "photo_id", id.trim());
            if (at < 0) throw new Refused(SERVER_ERROR, "照片不存在");
            found.add(photos.getJSONObject(at));
        }
        return found;
    }

    /** Bytes the user's cloud photos take. */
    static long used(String userId) throws Exception {
        JSONArray photos = list(server.load("photos.json"), userId);
        long used = 0;
        for (int i = 0; i < photos.length(); i++) used += photos.getJSONObject(i).getLong("file_size");
        return used;
    }

    /** Files an uploaded object of the user into a folder, while the volume allows it. */
    static Object savePhoto(JSONObject p, LocalServer.Request r) throws Exception {
        String userId = user(p);
        folder(list(server.load("folders.json"), userId), p.optString("folder_id"));
        String url = p.optString("img_url"), key = storedKey(key(url));
        JSONObject file = key == null ? null : section(server.load("uploads.json"), "files").getJSONObject(key);
        if (file == null || !file.getString("user_id").equals(userId)) throw new Refused(SERVER_ERROR, "照片未上传");
        if (used(userId) + file.getLong("size") > AccountRoutes.data.getLong("cloud_volume_mb") * MB) throw new Refused(SERVER_ERROR, "云相册空间已满");
        JSONObject all = server.load("photos.json");
        list(all, userId).put(new JSONObject().put("photo_id", String.valueOf(server.count("photo_id"))).put("folder_id", p.getString("folder_id"))
                .put("img_url", url).put("download_url", url).put("file_size", file.getLong("size")).put("file_name", p.optString("file_name"))
                .put("add_time", now()));
        server.save("photos.json", all);
        return null;
    }
}

// Part of the stand-in for the app's servers (LocalServer): the app's own statistics service, where
// MyStatService posts (the manifest's STAT_UPLOAD_URL, on stat.example). Each post is a JSON array of
// records (on_live, on_dead, on_click, off_click, on_save, off_page); they are kept, in the order they
// came, in stats.json ("records") under the state folder. The app reads only the status.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class StatRoutes {
    static void register(LocalServer server) {
        server.route("stat.example", "/stat/upload.php", r -> records(server, r));
    }

    /** Adds the posted records to stats.json and answers how many it took. */
    static LocalServer.Reply records(LocalServer server, LocalServer.Request r) throws Exception {
        JSONArray posted = new JSONArray(new String(r.body, StandardCharsets.UTF_8));
        synchronized (server) {
            JSONObject stats = server.load("stats.json");
            JSONArray kept = stats.optJSONArray("records");
            if (kept == null) stats.put("records", kept = new JSONArray());
            for (int i = 0; i < posted.length(); i++) kept.put(posted.getJSONObject(i));
            server.save("stats.json", stats);
        }
        return LocalServer.Reply.json(new JSONObject().put("count", posted.length()));
    }
}

// Part of the stand-in for the app's servers (LocalServer): the routes of the app's start.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

class StartRoutes {
    static void register(LocalServer server) {
        // Utils.translate's service (the setting translate.url points here). Nothing can translate on
        // this machine: the text comes back as it was sent.
        server.route("*", "/translate", r -> LocalServer.Reply.json(new JSONObject().put("trans_result",
                new JSONArray().put(new JSONObject().put("src", r.param("q")).put("dst", r.param("q"))))));
    }
}

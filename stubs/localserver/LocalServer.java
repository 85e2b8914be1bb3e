// Stands in for the app's servers: every host the code names (the *.example hosts, the mission hall's
// fixed test IP, the sign-in providers' APIs) is answered here, on this machine. The JVM's proxy
// settings (http.proxyHost/Port, https.proxyHost/Port) send the code's requests here with their hosts
// unchanged; https arrives as CONNECT host:443 on the tunnel port and goes on to an HttpsServer whose
// key (server.p12, made once with keytool; its SAN names the https hosts of the code) the JVM trusts
// through javax.net.ssl.trustStore. Requests are dispatched by host and path (the API base by its r=
// route); what no route takes is served from www/<host>/<path> (a folder named *.zip as a zip of its
// files), with Range. State lives in files under the data folder (setting server.state, by default
// target/server-state), so what one request or start creates is there for the next; served data lives
// beside this file (setting server.home, by default stubs/localserver).
package localserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** One request: its host (as the code wrote it), path, query and form fields, body. */
    public static final class Request {
        public final String method, host, path;
        public final Headers headers;
        public final byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            method = exchange.getRequestMethod();
            path = uri.getRawPath() == null ? "/" : uri.getPath();
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
            parse(uri.getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The API's request JSON (field req, plain or base64), or the JSON body. */
        public JSONObject json() throws Exception {
            String req = param("req");
            if (req == null) req = new String(body, StandardCharsets.UTF_8);
            req = req.trim();
            if (!req.startsWith("{")) req = new String(Base64.getMimeDecoder().decode(req), StandardCharsets.UTF_8);
            return new JSONObject(req);
        }

        /** The API request's param object. */
        public JSONObject apiParam() throws Exception {
            JSONObject p = json().optJSONObject("param");
            return p == null ? new JSONObject() : p;
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object json) {
            return text("application/json; charset=utf-8", json.toString());
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public final File home, state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> apiRoutes = new HashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private final PrintStream log;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;

    public LocalServer(File home, File state) throws IOException {
        this.home = home;
        this.state = state;
        state.mkdirs();
        log = new PrintStream(new FileOutputStream(new File(state, "server.log"), true), true, "UTF-8");
        StartRoutes.register(this);
        AccountRoutes.register(this);
        MissionRoutes.register(this);
        CampaignRoutes.register(this);
        StatRoutes.register(this);
    }

    /** Starts the server with the settings server.home and server.state, and points the JVM at it. */
    public static LocalServer startForJvm(String defaultState) throws Exception {
        LocalServer server = new LocalServer(new File(System.getProperty("server.home", "stubs/localserver")),
                new File(System.getProperty("server.state", defaultState)));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        System.setProperty("javax.net.ssl.trustStore", new File(server.home, "server.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "localserver");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("translate.url", "http://127.0.0.1:" + server.httpPort() + "/translate");
        return server;
    }

    public void start() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(home, "server.p12").toPath())) {
            keys.load(in, "localserver".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "localserver".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        tunnel = new ServerSocket(0, 50, loopback);
        Thread accept = new Thread(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    new Thread(() -> connect(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "localserver-tunnel");
        accept.setDaemon(true);
        accept.start();
        log("started: http proxy on " + httpPort() + ", https tunnel on " + tunnelPort() + ", state in " + state);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** CONNECT host:port: answers 200 and joins the client to the https server. */
    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            Thread up = new Thread(() -> pipe(in, target));
            up.start();
            pipe(target.getInputStream(), c);
            up.join();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) {
                to.getOutputStream().write(buf, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** A route for a path on the named hosts ("*": any host); the path "/*" takes what no other route of a host takes. */
    public void route(String hosts, String path, Route route) {
        for (String host : hosts.split(",")) {
            routes.put(host.trim() + path, route);
        }
    }

    /** A route of the API base (index.php?r=Name), on whichever host the code's base names. */
    public void api(String name, Route route) {
        apiRoutes.put(name.toLowerCase(), route);
    }

    private Route find(Request request) {
        Route route = routes.get(request.host + request.path);
        if (route == null) route = routes.get("*" + request.path);
        if (route == null && request.path.endsWith("/api/public/index.php") && request.param("r") != null) {
            route = apiRoutes.get(request.param("r").toLowerCase());
        }
        if (route == null) route = routes.get(request.host + "/*");
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        try {
            Request request = new Request(exchange);
            line = request.method + " " + request.host + exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            Route route = find(request);
            reply = route != null ? route.handle(request) : file(request);
        } catch (Exception e) {
            log("error in " + line + ": " + e);
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        log(line + " -> " + reply.status);
        byte[] body = reply.body;
        Headers out = exchange.getResponseHeaders();
        out.set("Content-Type", reply.type);
        int status = reply.status;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            long first = Long.parseLong(ends[0].trim());
            long last = ends.length > 1 && !ends[1].trim().isEmpty() ? Math.min(Long.parseLong(ends[1].trim()), body.length - 1) : body.length - 1;
            out.set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
            body = Arrays.copyOfRange(body, (int) first, (int) last + 1);
            status = 206;
        }
        out.set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    /** www/<host>/<path>: a file as it is, a folder named *.zip as a zip of what it holds. */
    private Reply file(Request request) throws IOException {
        File f = new File(new File(home, "www"), request.host + request.path);
        if (f.isDirectory() && f.getName().endsWith(".zip")) {
            return new Reply(200, "application/zip", zip(f));
        }
        if (!f.isFile()) return Reply.notFound();
        String name = f.getName();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    /** The same bytes each time (entries in name order, one fixed date), so ranges of it agree. */
    public synchronized byte[] zip(File folder) throws IOException {
        byte[] bytes = zips.get(folder.getPath());
        if (bytes == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                addToZip(zip, folder, "");
            }
            bytes = out.toByteArray();
            zips.put(folder.getPath(), bytes);
        }
        return bytes;
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
                continue;
            }
            ZipEntry entry = new ZipEntry(prefix + f.getName());
            entry.setTime(946684800000L);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(f.toPath()));
            zip.closeEntry();
        }
    }

    // ---- helpers for the routes ----

    /** The API's reply envelope. */
    public static Reply apiReply(int retCode, String notice, Object retData) throws Exception {
        JSONObject data = new JSONObject().put("ret_code", retCode).put("ret_msg", notice).put("ret_notice", notice)
                .put("ret_data", retData == null ? new JSONObject() : retData);
        return Reply.json(new JSONObject().put("code", 200).put("message", "").put("data", data));
    }

    /** A data file of the server (beside this class). */
    public File data(String name) {
        return new File(home, name);
    }

    public String readData(String name) throws IOException {
        return new String(Files.readAllBytes(data(name).toPath()), StandardCharsets.UTF_8);
    }

    /** A state file: its JSON, or an empty object the first time. */
    public synchronized JSONObject load(String name) throws Exception {
        File f = new File(state, name);
        return f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    public synchronized void save(String name, JSONObject json) throws Exception {
        File f = new File(state, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), json.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds one to a count kept in counts.json (tracking hits, for instance) and returns it. */
    public synchronized int count(String key) throws Exception {
        JSONObject counts = load("counts.json");
        int n = counts.optInt(key) + 1;
        save("counts.json", counts.put(key, n));
        return n;
    }

    public synchronized void log(String line) {
        String stamp = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
        log.println(stamp + " " + line);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

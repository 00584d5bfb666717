/*
 * Stand-in for the app's own server, which is not part of this repository.
 *
 * The app names one backend under several host names (admin.quizapp.example, api.example,
 * admin.elearnearn.com, ...), all https on port 443, and keeps those URLs as written. Here one
 * HTTPS server on 127.0.0.1:443 answers every one of them: stubs/hosts maps each name to
 * 127.0.0.1 (-Djdk.net.hosts.file), stubs/backend/trust.p12 trusts its self-signed certificate
 * (-Djavax.net.ssl.trustStore), and the app pins the same certificate
 * (src/main/res/raw/pinned_server.crt).
 *
 * It loads its data from a JSON file (default stubs/backend/data.json), keeps it in memory and
 * does each endpoint's work on that data. Static pages and pictures come from stubs/backend/www.
 * Start it alone with:  java -cp <classes>:<gson.jar> stubs.backend.Backend [data.json]
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    static final String DEFAULT_DATA = "stubs/backend/data.json";
    static final int PORT = 443;

    private static Backend running;
    private static boolean verbose;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> sms = Collections.synchronizedMap(new HashMap<String, String>());
    private final File www;
    private JsonObject db = new JsonObject();

    private Backend(File www) {
        this.www = www;
    }

    /** Binds 127.0.0.1:443 (HTTPS) once per JVM; a later call just reloads the data. */
    public static synchronized Backend start(String dataFile) {
        if (running != null) {
            running.load(dataFile);
            return running;
        }
        Backend b = new Backend(new File(System.getProperty("backend.www", "stubs/backend/www")));
        b.load(dataFile);
        UserRoutes.register(b);
        QuizRoutes.register(b);
        ResultRoutes.register(b);
        ShopRoutes.register(b);
        ForumRoutes.register(b);
        try {
            b.listen(System.getProperty("backend.keystore", "stubs/backend/server.p12"));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start on 127.0.0.1:" + PORT, e);
        }
        running = b;
        return b;
    }

    /** Resets the in-memory data from the JSON file (and forgets the OTPs sent). */
    public synchronized void load(String dataFile) {
        JsonObject data;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read backend data file " + dataFile, e);
        }
        if (!data.has("settings") || !data.get("settings").isJsonObject())
            data.add("settings", new JsonObject());
        for (String table : new String[]{"users", "results", "games", "orders", "requests"}) {
            if (!data.has(table) || !data.get(table).isJsonArray())
                data.add(table, new JsonArray());
        }
        db = data;
        sms.clear();
    }

    /** The in-memory data; handlers run under synchronized(backend). */
    public JsonObject db() {
        return db;
    }

    /** SMS gateway stand-in: mobile number -> last OTP sent to it. */
    public Map<String, String> sms() {
        return sms;
    }

    /** path: lower-case, no leading slash, e.g. "users/mywallets". Returns the handler it replaces, or null. */
    public Handler route(String path, Handler h) {
        return routes.put(normalise(path).toLowerCase(), h);
    }

    /** The user object with that UserID, or null. */
    public JsonObject user(String userid) {
        if (userid == null)
            return null;
        for (JsonElement e : db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("UserID") && userid.trim().equals(u.get("UserID").getAsString()))
                return u;
        }
        return null;
    }

    /** Starts the stand-in alone: data file a[0] or stubs/backend/data.json; runs until killed. */
    public static void main(String[] a) throws InterruptedException {
        String data = a.length > 0 ? a[0] : DEFAULT_DATA;
        verbose = true;
        start(data);
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + PORT
                + "/ for every host in stubs/hosts (data: " + data + ")");
        Thread.currentThread().join();
    }

    private void listen(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.host", "127.0.0.1")), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so its dispatcher thread is a daemon too and the server
        // does not keep a test JVM alive
        Thread starter = new Thread(server::start, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        // the request target as sent: URI.getPath() would read "//Users/x" as a host name
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        int status;
        try {
            path = normalise(URLDecoder.decode(path.replace("+", "%2B"), "UTF-8"));
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(q < 0 ? null : target.substring(q + 1), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded")))
                parseForm(new String(body, StandardCharsets.UTF_8), params);

            Handler h = routes.get(path.toLowerCase());
            if (h == null) {
                File f = method.equals("GET") || method.equals("HEAD") ? staticFile(path) : null;
                status = f == null ? send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"))
                        : send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
            } else {
                Object out;
                synchronized (this) {
                    out = h.handle(params, this);
                }
                if (out == null)
                    status = send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                else if (out instanceof JsonElement)
                    status = send(ex, 200, "application/json; charset=utf-8", bytes(out.toString()));
                else
                    status = send(ex, 200, "text/plain; charset=utf-8", bytes(out.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain; charset=utf-8", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
        if (verbose)
            System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + "/" + path + " -> " + status);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }

    /** Collapses repeated slashes and strips the leading and trailing slash. */
    static String normalise(String path) {
        String p = path == null ? "" : path.replaceAll("/+", "/");
        if (p.startsWith("/"))
            p = p.substring(1);
        if (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    /** A file under www/ whose path matches ignoring case (pages/, images/, Uploads/...), or null. */
    private File staticFile(String path) {
        File f = www;
        for (String part : path.split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals(".."))
                return null;
            File[] children = f.listFiles();
            File next = null;
            if (children != null) {
                for (File c : children) {
                    if (c.getName().equalsIgnoreCase(part))
                        next = c;
                }
            }
            if (next == null)
                return null;
            f = next;
        }
        return f.isFile() ? f : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".htm") || n.endsWith(".html"))
            return "text/html; charset=utf-8";
        if (n.endsWith(".png"))
            return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
            return "image/jpeg";
        return "application/octet-stream";
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for the app's servers (the driving-school platform, remote-learning, face and exam servers), which
// cannot be had: the JDK's HTTP server on 127.0.0.1 at the ports the code names, answering in the code's
// envelope (resultCode, msg, record, page) from the JSON files under stubs/server/data and from what earlier
// requests stored. Each part of the app registers its endpoints in its own *Routes class.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StubServer {
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** Thrown by a handler to answer with another HTTP status. */
    public static class Status extends RuntimeException {
        final int code;

        public Status(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Req {
        public String method, path, body = "";
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        public JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The path segment i after the route's prefix, e.g. an ID card in api/getStudent/{idCard}. */
        public String seg(String prefix, int i) {
            String[] parts = path.substring(path.indexOf(prefix) + prefix.length()).split("/");
            return i < parts.length ? decode(parts[i]) : null;
        }
    }

    public static final Gson GSON = new Gson();
    private static final Map<Integer, TreeMap<String, Handler>> routes = new HashMap<>();
    private static final Map<String, JsonElement> data = new HashMap<>();
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        ZhxcRoutes.register();
        SynchRoutes.register();
        RemoteRoutes.register();
        FaceRoutes.register();
        JslcRoutes.register();
        CyryRoutes.register();
        // ports in ascending order, so that test runs sharing this machine queue up instead of locking each other out
        for (Map.Entry<Integer, TreeMap<String, Handler>> e : new TreeMap<>(routes).entrySet()) {
            for (int waited = 0; ; waited++) {
                try {
                    InetSocketAddress address = new InetSocketAddress("127.0.0.1", e.getKey());
                    HttpServer server = e.getKey() == 443 || e.getKey() == 8183 ? https(address) : HttpServer.create(address, 50);
                    server.createContext("/", ex -> serve(ex, e.getValue()));
                    server.start();
                    System.setProperty("stubserver.port." + e.getKey(), "bound");
                    break;
                } catch (java.net.BindException alreadyServing) {
                    // started by another class loader of this test run, or held by another test run: wait for it to end
                    if (System.getProperty("stubserver.port." + e.getKey()) != null || waited == 3000) {
                        break;
                    }
                    if (waited == 0) {
                        System.err.println("stub server: port " + e.getKey() + " is held by another test run; waiting");
                    }
                    Thread.sleep(200);
                }
            }
        }
    }

    /** Ports 443 and 8183 speak TLS with the certificate in stubs/server/stub.p12, which the test JVM trusts. */
    private static HttpServer https(InetSocketAddress address) throws Exception {
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(file("../stub.p12"))) {
            keys.load(in, "stubstub".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "stubstub".toCharArray());
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(address, 50);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        return server;
    }

    public static void route(int port, String prefix, Handler handler) {
        routes.computeIfAbsent(port, p -> new TreeMap<>()).put(prefix, handler);
    }

    /** A data file, loaded once; what handlers change in it stays for the run. */
    public static synchronized JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(file(n).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static File file(String name) {
        return new File(System.getProperty("stubs.data", "stubs/server/data"), name);
    }

    public static JsonObject ok(Object record) {
        return envelope("0", "成功", record);
    }

    public static JsonObject fail(String code, String msg) {
        return envelope(code, msg, null);
    }

    public static JsonObject envelope(String code, String msg, Object record) {
        JsonObject jo = new JsonObject();
        jo.addProperty("resultCode", code);
        jo.addProperty("msg", msg);
        if (record != null) {
            jo.add("record", record instanceof JsonElement ? (JsonElement) record : GSON.toJsonTree(record));
        }
        return jo;
    }

    /** One page of a list, with the page object the app reads. */
    public static JsonObject page(com.google.gson.JsonArray all, Req req) {
        int current = req.param("currentPage") == null ? 1 : Integer.parseInt(req.param("currentPage"));
        int size = req.param("pageSize") == null ? 20 : Integer.parseInt(req.param("pageSize"));
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            items.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("currentPage", current);
        page.addProperty("pageSize", size);
        page.addProperty("totalLine", all.size());
        page.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
        JsonObject jo = ok(items);
        jo.add("page", page);
        return jo;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void serve(HttpExchange ex, TreeMap<String, Handler> table) {
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath().substring(1);
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            req.body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            String form = String.valueOf(req.headers.get("content-type")).startsWith("application/x-www-form-urlencoded") ? req.body : null;
            for (String q : new String[]{query, form}) {
                if (q != null) {
                    for (String kv : q.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) {
                            req.params.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
                        }
                    }
                }
            }
            Handler handler = null;
            for (Map.Entry<String, Handler> r : table.descendingMap().entrySet()) {
                if (req.path.startsWith(r.getKey())) {
                    handler = r.getValue();
                    break;
                }
            }
            Object out;
            int status = 200;
            try {
                out = handler == null ? null : handler.handle(req);
                if (out == null) {
                    status = 404;
                    out = fail("404", "not found: " + req.path);
                }
            } catch (Status s) {
                status = s.code;
                out = fail(String.valueOf(s.code), s.getMessage());
            }
            byte[] bytes;
            String type = "application/json;charset=UTF-8";
            if (out instanceof File) {
                bytes = Files.readAllBytes(((File) out).toPath());
                String n = ((File) out).getName();
                type = n.endsWith(".html") ? "text/html;charset=UTF-8" : n.endsWith(".mp4") ? "video/mp4" : "image/" + n.substring(n.lastIndexOf('.') + 1);
            } else {
                bytes = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }
}

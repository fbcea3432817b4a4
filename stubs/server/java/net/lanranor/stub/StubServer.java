package net.lanranor.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the event's servers, for tests and local runs: one small HTTP server on
 * 127.0.0.1 that answers what the app asks of the content API, the passport (auth) server, the
 * directory API and its accounts host, the photo and tag-feed services and the image hosts. The
 * app keeps each URL's path and swaps scheme and host for this server's (RestManager.resolve).
 *
 * The event data comes from stubs/server/event.json (relative to the working directory); in its
 * strings "{base}" becomes {@link #baseUrl()} and a whole string "{now+2h}" / "{now-1d}" /
 * "{now}" becomes that time in epoch seconds, counted from the server's start. Everything the
 * app writes is kept in memory until {@link #stop()}.
 */
public class StubServer {

    static final String DATA_FILE = "stubs/server/event.json";

    private static final Pattern CONTENT = Pattern.compile("^/api/v[0-9_]+/event/([^/]+)(/.*)?$");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final EventStore mStore;
    private final RalfApi mRalf;
    private final NovaApi mNova;
    private final MediaApi mMedia;
    private final List<String> mRequests = new ArrayList<String>();

    private StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        File file = new File(DATA_FILE);
        if (!file.isFile()) {
            mServer.stop(0);
            throw new IOException("event data not found: " + file.getAbsolutePath());
        }
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), Call.UTF8))
                .getAsJsonObject();
        mStore = new EventStore(root, mBaseUrl, System.currentTimeMillis() / 1000);
        mRalf = new RalfApi(mStore);
        mNova = new NovaApi(mStore);
        mMedia = new MediaApi(mStore);
        mExecutor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a server on 127.0.0.1 at that port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mServer.start();
        return server;
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Adds or replaces an item (by id) of a collection of an event, e.g. ("lanranor", "entry",
     * item). It gets a last_update greater than every earlier one, so the next sync returns it;
     * an item with "active":0 is a deletion. Type "participant" means a person of that type.
     */
    public synchronized void upsert(String slug, String type, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if ("participant".equals(type)) {
            type = "person";
            if (!copy.has("type")) {
                copy.addProperty("type", "participant");
            }
        }
        mStore.put(slug, type, copy);
    }

    /** Method, path and query (decoded) of every request served, in order, e.g. "GET /x?a=1". */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod().toUpperCase();
            String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            synchronized (mRequests) {
                mRequests.add(method + " " + path + (uri.getQuery() != null ? "?" + uri.getQuery() : ""));
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            Call c = new Call(method, path, uri.getRawQuery(), readAll(ex.getRequestBody()), headers);
            route(c);

            for (Map.Entry<String, String> h : c.outHeaders.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", c.contentType);
            if ("HEAD".equals(method)) {
                ex.sendResponseHeaders(c.status, -1);
            } else {
                ex.sendResponseHeaders(c.status, c.out.length == 0 ? -1 : c.out.length);
                OutputStream os = ex.getResponseBody();
                os.write(c.out);
                os.close();
            }
        } catch (RuntimeException e) {
            byte[] msg = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(Call.UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private void route(Call c) {
        String p = c.path;
        String lower = p.toLowerCase();
        boolean read = "GET".equals(c.method) || "HEAD".equals(c.method);
        if (read && (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.startsWith("/images/"))) {
            mMedia.image(p, c);
            return;
        }
        if (read && lower.endsWith(".html")) {
            mMedia.page(p, c);
            return;
        }
        synchronized (this) {
            Matcher m = CONTENT.matcher(p);
            int nova = p.indexOf("/api/v2_0");
            String[] seg = segments(p);
            if (m.matches()) {
                mRalf.handle(m.group(1), segments(m.group(2) == null ? "" : m.group(2)), c);
            } else if (nova >= 0) {
                mNova.handle(p.substring(nova + "/api/v2_0".length()), c);
            } else if (p.equals("/participant/individual") && read) {
                mNova.individual(c);
            } else if (p.equals("/content/user/recoverPassword") && "POST".equals(c.method)) {
                c.json(new JsonObject());
            } else if ("POST".equals(c.method) && (p.equals("/upload/image")
                    || (seg.length == 4 && "content".equals(seg[0]) && "uploadImage".equals(seg[2])))) {
                mMedia.upload(seg, c);
            } else if (p.startsWith("/services/rest") && read) {
                mMedia.flickr(c);
            } else if (seg.length == 5 && "v1".equals(seg[0]) && "tags".equals(seg[1])
                    && "media".equals(seg[3]) && "recent".equals(seg[4]) && read) {
                mMedia.instagram(seg[2], c);
            } else {
                c.error(404, "not found");
            }
        }
    }

    static String[] segments(String path) {
        List<String> l = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                l.add(s);
            }
        }
        return l.toArray(new String[0]);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

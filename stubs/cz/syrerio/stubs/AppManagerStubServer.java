/*
 * Stand-in for the outside app-manager server and the RSS feeds it links to, for runs and tests.
 * It serves real files from a data folder (apps/{code}.json, images/{name}, rss/{name}) and
 * counts installs in memory.
 */
package cz.syrerio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AppManagerStubServer {

    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final File mDataDir;
    private final Map<Integer, AtomicInteger> mInstalls = new ConcurrentHashMap<>();

    private AppManagerStubServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts the server on the port (0 = any free port), serving files from dataDir.
     */
    public static AppManagerStubServer start(int port, File dataDir) {
        try {
            AppManagerStubServer server = new AppManagerStubServer(port, dataDir);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start stub server on port " + port, e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public int getInstallCount(int appCode) {
        AtomicInteger count = mInstalls.get(appCode);
        return count == null ? 0 : count.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] parts = exchange.getRequestURI().getPath().substring(1).split("/", -1);
            if (parts.length == 2 && parts[0].equals("apps") && method.equals("GET")) {
                getApp(exchange, parts[1]);
            } else if (parts.length == 3 && parts[0].equals("apps") && parts[2].equals("installs") && method.equals("POST")) {
                postInstall(exchange, parts[1]);
            } else if (parts.length == 2 && parts[0].equals("images") && method.equals("GET")) {
                String type = parts[1].endsWith(".png") ? "image/png"
                        : parts[1].matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
                sendFile(exchange, "images", parts[1], type);
            } else if (parts.length == 2 && parts[0].equals("rss") && method.equals("GET")) {
                sendFile(exchange, "rss", parts[1], "application/rss+xml; charset=utf-8");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void getApp(HttpExchange exchange, String code) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // Only the presence of a non-empty token parameter is checked here; its value is never
        // compared with anything, so any token is accepted.
        if (query == null || !query.matches("(.*&)?token=[^&]+(&.*)?")) {
            sendJson(exchange, 401, "{\"data\":null,\"message\":\"Missing access token\"}");
            return;
        }
        File file = appFile(code);
        if (file == null) {
            sendUnknownApp(exchange, code);
            return;
        }
        // Each {{base}} in the stored app JSON becomes this stub's own URL, including the port it
        // actually got, so links written in the data files resolve back to this server.
        String appData = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{{base}}", getBaseUrl());
        sendJson(exchange, 200, "{\"data\":" + appData + "}");
    }

    private void postInstall(HttpExchange exchange, String code) throws IOException {
        if (appFile(code) == null) {
            sendUnknownApp(exchange, code);
            return;
        }
        // Any accepted POST raises the app's count by one, whatever the caller, since no token or
        // device is checked; the count starts from zero at each start.
        int count = mInstalls.computeIfAbsent(Integer.parseInt(code), c -> new AtomicInteger()).incrementAndGet();
        sendJson(exchange, 200, "{\"data\":{\"message\":\"Install " + count + " of app " + code + "\"}}");
    }

    /**
     * The app's JSON file, or null when the code is not a number or has no file.
     */
    private File appFile(String code) {
        if (!code.matches("\\d{1,9}")) {
            return null;
        }
        File file = new File(mDataDir, "apps/" + code + ".json");
        return file.isFile() ? file : null;
    }

    private void sendUnknownApp(HttpExchange exchange, String code) throws IOException {
        sendJson(exchange, 404, "{\"data\":null,\"message\":\"Unknown app " + code.replaceAll("[^\\w.-]", "") + "\"}");
    }

    private void sendFile(HttpExchange exchange, String dir, String name, String type) throws IOException {
        File file = new File(mDataDir, dir + "/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private void sendJson(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, JSON, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Args: port (default 8520), data dir (default stubs/data). Runs until the process is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8520;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
        AppManagerStubServer server = start(port, dataDir);
        System.out.println("App-manager stub serving " + dataDir.getAbsolutePath() + " at " + server.getBaseUrl());
        Thread.currentThread().join();
    }
}

package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on a free
 * loopback port that answers the paths of RetrofitAPI with the app's envelope {code, message,
 * data} (code "0" for success), keeps its state in memory, and serves the files it holds under
 * /files/. Its seeded content is in data.json beside this file. start() runs one per class
 * loader and points the app at it through the system property shadow.baseUrl, which RetrofitHTTP
 * reads when it is first used.
 */
public class Backend {
    private static final Path HOME = Paths.get("stubs", "service");
    private static Backend running;

    /** This server's address, such as http://127.0.0.1:40123 */
    public final String address;
    final JsonObject data;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;

    /** One path's answer: the data of a success, or a Refusal thrown. */
    interface Route {
        Object answer(Call call) throws Refusal;
    }

    /** A refusal, answered with its code and message. */
    static class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path segments, headers and the JSON body (empty when none). */
    static class Call {
        final String[] segments;
        final HttpExchange exchange;
        final JsonObject body;

        Call(HttpExchange exchange, byte[] bytes) {
            this.exchange = exchange;
            segments = exchange.getRequestURI().getPath().substring(1).split("/");
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            body = type.startsWith("application/json") && bytes.length > 0
                    ? JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        }

        String text(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    public static synchronized Backend start() throws IOException {
        if (running == null) running = new Backend();
        System.setProperty("shadow.baseUrl", running.address);
        return running;
    }

    private Backend() throws IOException {
        data = JsonParser.parseString(Files.readString(HOME.resolve("data.json"))).getAsJsonObject();
        try (var list = Files.list(HOME.resolve("files"))) {
            for (Path file : (Iterable<Path>) list::iterator) files.put(file.getFileName().toString(), Files.readAllBytes(file));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        routes();
        server.start();
        log("listening at " + address);
    }

    private void routes() {
        routes.put("POST /uc/notice/page", call -> data.getAsJsonArray("notices"));
        routes.put("GET /uc/viewpager/page", call -> {
            List<Map<String, String>> banners = new ArrayList<>();
            for (JsonElement picture : data.getAsJsonArray("banners")) banners.add(Map.of("picUrl", fileAddress(picture.getAsString())));
            return banners;
        });
        routes.put("GET /uc/role/info/*", call -> {
            JsonElement rule = data.getAsJsonObject("rules").get(call.segments[3]);
            if (rule == null) throw new Refusal("1", "没有该规则");
            return rule;
        });
    }

    /** The address on this server of a file it holds. */
    String fileAddress(String name) {
        return address + "/files/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String type = "application/json;charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            reply = files.get(path.substring(7));
            type = Files.probeContentType(Paths.get(path));
        } else {
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            if (route == null) route = routes.get(exchange.getRequestMethod() + " " + path.replaceAll("/[^/]+$", "/*"));
            Map<String, Object> envelope = new LinkedHashMap<>();
            if (route == null) {
                status = 404;
                envelope.put("code", "404");
                envelope.put("message", "没有该接口：" + path);
            } else {
                try {
                    Object answer;
                    synchronized (this) {
                        answer = route.answer(new Call(exchange, request));
                    }
                    envelope.put("code", "0");
                    envelope.put("message", "操作成功");
                    envelope.put("data", answer);
                } catch (Refusal refusal) {
                    envelope.put("code", refusal.code);
                    envelope.put("message", refusal.getMessage());
                }
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + envelope.get("code") + " " + envelope.get("message"));
            reply = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static void log(String line) {
        System.out.println("[backend stand-in] " + line);
    }
}

/*
 * Stand-in for the Card Contest game server (the real server is not part of this project): a plain
 * HTTP server on loopback that answers the client's calls under /cardcontest/ with JSON, keeping
 * its state in memory (see World). Seeded from seed.json next to this class.
 */
package de.quavotix.cardcontest.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

    static final String ROOT = "/cardcontest/";
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public final World world;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private GameServer(int port) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("seed.json")) {
            world = new World(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(ROOT, this::handle);
        http.start();
    }

    /** Starts a server on loopback; port 0 takes any free port. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort();
        System.out.println("Card Contest server stand-in on " + url + ROOT + " (client: -Dcardcontest.server=" + url + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String version = exchange.getRequestHeaders().getFirst("X-Api-Version");
            String path = exchange.getRequestURI().getPath().substring(ROOT.length());
            // check answers any version, so that the client's own version check decides.
            if (version != null && !version.equals(world.config.version) && !path.equals("check")) throw new World.ApiError(400, 0);
            JsonObject body = new JsonObject();
            if (exchange.getRequestMethod().equals("POST")) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!text.isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
            }
            Object result = world.call(exchange.getRequestMethod(), path, exchange.getRequestHeaders().getFirst("X-Username"),
                    exchange.getRequestHeaders().getFirst("X-Session"), query(exchange.getRequestURI().getRawQuery()), body);
            answer = result == null ? "{}" : gson.toJson(result);
        } catch (World.ApiError e) {
            status = e.status;
            answer = "{\"code\": " + e.code + "}";
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = e instanceof IllegalStateException || e.getClass().getName().startsWith("com.google.gson") ? 400 : 500;
            answer = "{\"code\": 0}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}

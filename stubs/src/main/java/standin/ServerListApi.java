package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the server list's HTTP API, on 127.0.0.1: answers POST /v1/rewards/claim from a
 * text file with lines "server ADDRESS SLUG" and "like ADDRESS IP". A like can be claimed once.
 */
public final class ServerListApi {

    private final Map<String, String> slugs = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Set<String> claimed = new HashSet<>();

    /** Usage: java -cp bukkit-stand-in.jar standin.ServerListApi PORT DATA-FILE */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts on the port, or on a free one for 0. */
    public static HttpServer start(int port, Path data) throws IOException {
        ServerListApi api = new ServerListApi();
        for (String line : Files.readAllLines(data)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("server")) {
                api.slugs.put(words[1], words[2]);
            } else if (words[0].equals("like")) {
                api.likes.add(words[1] + " " + words[2]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/rewards/claim", api::claim);
        server.start();
        return server;
    }

    private synchronized void claim(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String address = request.get("server_address").getAsString();
        String like = address + " " + request.get("ip").getAsString();
        String slug = slugs.get(address);
        String status = slug == null ? "unknown_server"
                : !likes.contains(like) ? "no_vote"
                : claimed.add(like) ? "claimed" : "already_claimed";
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("server_slug", slug);
        answer.addProperty("detail", slug == null ? "no server " + address : like);
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(slug == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

/*
 * Sends the server address and a player's IP to the rewards API as a JSON POST and maps the reply
 * to a ClaimResult without blocking the caller. The HttpClient runs on a pool that this object
 * owns, so the futures complete on that pool's threads, and shutdown() stops it. A reply is a
 * known outcome only when it is a JSON object with one of four status names and the matching HTTP
 * code; anything else becomes ClaimResult.error.
 */
package pl.zenvavo.rewards;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Klient API zenvavo.pl – zgłasza odbiór nagrody za polubienie z danego IP. */
final class ClaimClient {

    /**
     * Used both as the connect timeout and as each request's timeout, so a reply slower than 10 s
     * fails the future with an HttpTimeoutException.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    /** Owned by this client, so that shutdown stops it. */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpClient http = HttpClient.newBuilder()
            .executor(executor)
            .connectTimeout(TIMEOUT)
            .build();
    private final String userAgent;

    ClaimClient(String pluginVersion) {
        this.userAgent = "ZenvavoRewards/" + pluginVersion;
    }

    /** A failed connection or a bad api-url completes the future exceptionally. */
    CompletableFuture<ClaimResult> claim(String apiUrl, String serverAddress, String ip) {
        JsonObject body = new JsonObject();
        body.addProperty("server_address", serverAddress);
        body.addProperty("ip", ip);
        try {
            // URI.create and newBuilder throw IllegalArgumentException for a malformed URL or for
            // a scheme other than http or https, which is caught below.
            HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + "/v1/rewards/claim"))
                    .timeout(TIMEOUT)
                    .header("User-Agent", userAgent)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                    .build();
            // parse runs for any HTTP status once a reply arrives; a refused connection or a
            // timeout completes the future exceptionally instead.
            return http.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(ClaimClient::parse);
        } catch (IllegalArgumentException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** A known status counts only with its HTTP status: 404 for unknown_server, else 200. */
    private static ClaimResult parse(HttpResponse<String> response) {
        int httpStatus = response.statusCode();
        JsonObject json;
        try {
            json = JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return ClaimResult.error(httpStatus, "HTTP " + httpStatus + ", odpowiedź to nie JSON");
        }
        String detail = text(json, "detail");
        // String.valueOf turns a missing status into the text "null", which reaches default
        // instead of making the switch throw.
        ClaimResult.Status status = switch (String.valueOf(text(json, "status"))) {
            case "claimed" -> ClaimResult.Status.CLAIMED;
            case "no_vote" -> ClaimResult.Status.NO_VOTE;
            case "already_claimed" -> ClaimResult.Status.ALREADY_CLAIMED;
            case "unknown_server" -> ClaimResult.Status.UNKNOWN_SERVER;
            default -> null;
        };
        // For example "claimed" with HTTP 500, or "unknown_server" with 200, becomes an error;
        // "unknown_server" is accepted only with 404.
        if (status == null || httpStatus != (status == ClaimResult.Status.UNKNOWN_SERVER ? 404 : 200)) {
            return ClaimResult.error(httpStatus, "HTTP " + httpStatus + ": " + detail);
        }
        return new ClaimResult(status, httpStatus, detail, text(json, "server_slug"));
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // A JSON number or boolean comes back as its text, such as "1".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    void shutdown() {
        executor.shutdownNow();
    }
}

package pl.zenvavo.rewards;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ServerListApi;

/** The plug-in enabled in the stand-in server, its api-url pointed at the API stand-in. */
class RewardsTest {

    @TempDir
    Path dir;
    /**
     * Written on the server thread while the test thread iterates it, hence a copy-on-write list.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    private HttpServer api;
    private Path config;
    private String apiUrl;

    @BeforeEach
    void start() throws IOException {
        api = ServerListApi.start(0, Files.writeString(dir.resolve("api.txt"),
                "server test.pl test-slug\nlike test.pl 1.2.3.4\n"));
        apiUrl = "http://127.0.0.1:" + api.getAddress().getPort();
        StandInServer.out = out::add;
        StandInServer.start(getClass().getClassLoader(), dir.toFile());
        config = dir.resolve("ZenvavoRewards/config.yml");
    }

    @AfterEach
    void stop() {
        StandInServer.stop();
        api.stop(0);
    }

    /** Replaces each pair of texts in config.yml. */
    private void edit(String... pairs) throws IOException {
        String text = Files.readString(config);
        for (int i = 0; i < pairs.length; i += 2) {
            // Pairs apply in order, and each replaces every occurrence; an odd number of texts
            // throws.
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(config, text);
    }

    private void configure(String... pairs) throws IOException {
        edit(pairs);
        StandInServer.type("nagroda reload");
    }

    private void join(String... players) {
        for (String player : players) {
            StandInServer.type("join " + player);
        }
    }

    /** Types the line as the player and waits for a message to them that matches the pattern. */
    private void expect(String player, String line, String pattern) throws InterruptedException {
        // type waits only for the line itself, and a claim's answer comes later, so this polls:
        // 100 tries of 50 ms, 5 s in all.
        StandInServer.type("as " + player + " " + line);
        for (int i = 0; i < 100 && !seen(player, pattern); i++) {
            Thread.sleep(50);
        }
        assertTrue(seen(player, pattern), () -> player + ": " + pattern + " not in " + out);
    }

    private boolean seen(String player, String pattern) {
        // Scans all output so far, so text that this player already got passes at once; find
        // matches anywhere in the line.
        return out.stream().anyMatch(line -> line.startsWith(player + ": ") && Pattern.compile(pattern).matcher(line).find());
    }

    @Test
    void enablingWritesDefaultConfigAndRegistersCommand() throws Exception {
        // The data folder's config.yml must equal the jar's resource byte for byte, so enabling
        // has to copy it unchanged.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8),
                Files.readString(config));
        expect("console", "nagroda", "tylko gracz");
    }

    @Test
    void likedPlayerGetsRewardCommandsAndLink() throws Exception {
        // Prepends two commands; the expected output shows the slash and %player% resolved in the
        // first, the blank one running nothing, then the two default commands.
        configure("twojserwer.pl", "test.pl", "https://api.zenvavo.pl", apiUrl,
                "commands:\n", "commands:\n  - \"/kit %player%\"\n  - \" \"\n");
        join("Steve 1.2.3.4");
        expect("Steve", "nagroda", "Nagroda odebrana. §7https://zenvavo.pl/serwer/test-slug");
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(UTF_8));
        assertEquals(List.of("console ran: kit Steve", "console ran: give Steve diamond 1",
                "console ran: lp user " + uuid + " permission settemp nagroda.vip true 1d"),
                out.stream().filter(line -> line.startsWith("console ran: ")).toList());
    }

    @Test
    void otherOutcomes() throws Exception {
        configure("twojserwer.pl", "test.pl", "https://api.zenvavo.pl", apiUrl);
        join("Steve 1.2.3.4", "Alex 1.2.3.4", "Bob 5.6.7.8", "Carl 1.2.3.4", "Dave 1.2.3.4");
        expect("Steve", "nagroda", "Nagroda odebrana");
        // Alex has the same IP as Steve, so the API reports the like as already claimed.
        expect("Alex", "nagroda", "już odebrana");
        expect("Bob", "nagroda", "Nie znaleziono polubienia.*/serwer/test-slug");
        // other.pl is unknown to the API, and its 404 unknown_server reply shows as the same
        // message as an unset address.
        configure("test.pl", "other.pl");
        expect("Carl", "nagroda", "nie są jeszcze skonfigurowane");
        api.stop(0);
        expect("Dave", "nagroda", "Nie udało się sprawdzić");
    }

    @Test
    void guardsBeforeRequest() throws Exception {
        join("Steve 1.2.3.4");
        expect("Steve", "nagroda", "nie są jeszcze skonfigurowane");
        // The socket accepts connections but never answers, so the claim waits for the 10 s
        // timeout, and a second try meanwhile is refused as already in progress; closing the
        // socket makes the waiting request fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            configure("twojserwer.pl", "test.pl", "https://api.zenvavo.pl", "http://127.0.0.1:" + silent.getLocalPort());
            expect("Steve", "nagroda", "Sprawdzam polubienie");
            expect("Steve", "nagroda", "Sprawdzam już");
        }
        expect("Steve", "nagroda", "Nie udało się sprawdzić");
        // Either number passes because the seconds left depend on timing.
        expect("Steve", "nagroda", "Poczekaj jeszcze (9|10) s");
    }

    @Test
    void reloadNeedsAdminPermission() throws Exception {
        join("Steve 1.2.3.4", "Admin 5.6.7.8");
        edit("twojserwer.pl", "test.pl", "https://api.zenvavo.pl", apiUrl);
        // Steve is not an op, so reload is not done: he gets the claim's reply for the settings
        // that were not re-read.
        expect("Steve", "nagroda reload", "nie są jeszcze skonfigurowane");
        StandInServer.type("op Admin");
        expect("Admin", "nagroda reload", "Config przeładowany");
        expect("Steve", "nagroda", "Nagroda odebrana");
    }

    @Test
    void tabCompletionOffersReloadToAdminsOnly() {
        join("Steve 1.2.3.4", "Admin 5.6.7.8");
        StandInServer.type("op Admin");
        StandInServer.type("tab Steve nagroda r");
        StandInServer.type("tab Admin nagroda r");
        // The list must match exactly: join and op print nothing, and Steve, who is not an op, is
        // offered no completion.
        assertEquals(List.of("Steve tab: []", "Admin tab: [reload]"), out);
    }
}

/*
 * Tests the rules in Settings and PlayerAddress with no server running; YAML text goes straight
 * through FileConfiguration.load.
 */
package pl.zenvavo.rewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class RulesTest {

    private static Settings settings(String yaml) {
        return Settings.from(FileConfiguration.load(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void serverUrlPrefersSlugThenAddress() {
        // A slug wins over the address and is trimmed, with spaces written as '+'; a blank slug
        // falls back to a search by the trimmed address, and with neither value only the bare site
        // is left.
        assertEquals("https://zenvavo.pl/serwer/a+b", Settings.serverUrl("mc.pl", " a b "));
        assertEquals("https://zenvavo.pl/serwery?q=mc.pl", Settings.serverUrl(" mc.pl ", " "));
        assertEquals("https://zenvavo.pl", Settings.serverUrl(null, null));
    }

    @Test
    void messageAddsPrefixUrlAndColoursAndMissingKeyIsEmpty() {
        Settings settings = settings("server-address: mc.pl\nmessages: {prefix: '&6[N] ', claimed: '%prefix%&aok %url%'}");
        // %prefix% is expanded before the & codes turn into §, and %url% comes from the slug
        // argument "s".
        assertEquals("§6[N] §aok https://zenvavo.pl/serwer/s", settings.message("claimed", "s"));
        // A missing key gives an empty text, not null.
        assertEquals("", settings.message("no-vote"));
    }

    @Test
    void placeholderAddressCountsAsUnset() {
        // The placeholder matches whatever its case, and a blank address also counts as unset.
        assertFalse(settings("server-address: TwojSerwer.pl").hasServerAddress());
        assertFalse(settings("server-address: ' '").hasServerAddress());
        assertTrue(settings("server-address: mc.pl").hasServerAddress());
    }

    @Test
    void playerAddressDropsScopeIdAndTakesLocalAddressesForProxy() throws Exception {
        InetAddress scoped = InetAddress.getByName("fe80::1%1");
        // The scope id "%1" is dropped and the address is written out in full.
        assertEquals("fe80:0:0:0:0:0:0:1", PlayerAddress.hostAddress(new InetSocketAddress(scoped, 1)));
        assertTrue(PlayerAddress.looksLikeProxy(new InetSocketAddress("192.168.0.2", 1)));
        assertFalse(PlayerAddress.looksLikeProxy(new InetSocketAddress("203.0.113.5", 1)));
    }
}

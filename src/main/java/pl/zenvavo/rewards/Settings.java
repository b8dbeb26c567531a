package pl.zenvavo.rewards;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Ustawienia wtyczki czytane z config.yml.
 *
 * <p>Jedyne, co trzeba wpisać, to {@code server-address} – adres serwera
 * dokładnie taki, jak na zenvavo.pl.</p>
 */
record Settings(
        String apiUrl,
        String serverAddress,
        List<String> commands,
        int cooldownSeconds,
        FileConfiguration config
) {

    /** Adres strony zenvavo.pl. */
    static final String SITE_URL = "https://zenvavo.pl";

    /**
     * List.copyOf makes commands immutable, and a negative cooldown becomes 0. config is kept so
     * that messages are looked up at call time.
     */
    static Settings from(FileConfiguration config) {
        return new Settings(
                config.getString("api-url", "https://api.zenvavo.pl").trim(),
                config.getString("server-address", "").trim(),
                List.copyOf(config.getStringList("commands")),
                Math.max(0, config.getInt("cooldown-seconds", 10)),
                config
        );
    }

    /** Przykładowy adres – traktowany jak brak wpisanego adresu. */
    static final String PLACEHOLDER_ADDRESS = "twojserwer.pl";

    /** Adres serwera wpisany jako {@code server-address} jest poprawny (nie placeholder). */
    boolean hasServerAddress() {
        // Case-insensitive, so "TwojSerwer.pl" also counts as no address.
        return !serverAddress.isEmpty() && !serverAddress.equalsIgnoreCase(PLACEHOLDER_ADDRESS);
    }

    /**
     * Adres do wiadomości. Ze slugiem link prowadzi prosto na profil serwera;
     * bez niego szukamy po adresie z configu.
     */
    static String serverUrl(String serverAddress, String serverSlug) {
        if (serverSlug != null && !serverSlug.isBlank()) {
            return SITE_URL + "/serwer/" + URLEncoder.encode(serverSlug.trim(), StandardCharsets.UTF_8);
        }
        if (serverAddress != null && !serverAddress.isBlank()) {
            return SITE_URL + "/serwery?q=" + URLEncoder.encode(serverAddress.trim(), StandardCharsets.UTF_8);
        }
        return SITE_URL;
    }

    /** Komunikat z configu: prefiks, link i kolory {@code &}. Brak klucza = pusty komunikat. */
    String message(String key, String serverSlug) {
        // A missing key yields "", which send treats as a disabled message.
        String raw = config.getString("messages." + key, "");
        String prefix = config.getString("messages.prefix", "");
        // The prefix is inserted before colour translation, so &-codes inside it are translated
        // too.
        String text = raw.replace("%prefix%", prefix)
                .replace("%url%", serverUrl(serverAddress, serverSlug));
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    String message(String key) {
        return message(key, null);
    }
}

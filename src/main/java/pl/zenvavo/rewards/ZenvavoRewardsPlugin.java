package pl.zenvavo.rewards;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ZenvaVo Rewards – wtyczka wydająca nagrody za polubienie serwera na zenvavo.pl.
 *
 * <p>Obsługę komendy znajdziesz w {@link RewardCommand}.</p>
 */
public final class ZenvavoRewardsPlugin extends JavaPlugin {

    /**
     * Replaced as a whole on each reload. Callers read it once into a local variable, so one
     * command never mixes old and new values.
     */
    private volatile Settings settings;
    /** Slug serwera z zenvavo.pl zapamiętany z odpowiedzi API – do wiadomości. */
    private volatile String serverSlug;
    private ClaimClient client;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when the file is missing, so an edited file is never
        // overwritten.
        saveDefaultConfig();
        // The client and the settings must exist before the executor is registered, because
        // onCommand uses both right away.
        client = new ClaimClient(getDescription().getVersion());
        reloadSettings();

        PluginCommand command = getCommand("nagroda");
        if (command == null) {
            // Nie powinno się zdarzyć przy poprawnym jar-le (brak wpisu w plugin.yml).
            throw new IllegalStateException("Brak komendy nagroda w plugin.yml");
        }
        RewardCommand executor = new RewardCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    @Override
    public void onDisable() {
        // client stays null if onEnable stopped before creating it.
        if (client != null) {
            client.shutdown();
        }
    }

    /** Wczytuje config.yml ponownie – używane przy starcie i przy /nagroda reload. */
    void reloadSettings() {
        reloadConfig();
        this.settings = Settings.from(getConfig());
        // Zapamiętany slug mógł dotyczyć starego adresu – kasujemy go.
        this.serverSlug = null;

        if (!settings.hasServerAddress()) {
            getLogger().warning("Brak server-address w config.yml – /nagroda nie zadziała. "
                    + "Wpisz adres serwera dokładnie taki, jak na liście zenvavo.pl.");
        }
        // Only a hint in the log. The values of these keys are never read.
        if (getConfig().isSet("api-key") || getConfig().isSet("server-slug")) {
            getLogger().info("Pola api-key i server-slug w config.yml nie są już używane – można je usunąć.");
        }
        if (settings.commands().isEmpty()) {
            getLogger().warning("Lista commands w config.yml jest pusta – gracze nie dostaną nagrody w grze.");
        }
    }

    Settings settings() {
        return settings;
    }

    /** Slug serwera z zenvavo.pl albo null, gdy API jeszcze go nie podało. */
    String serverSlug() {
        return serverSlug;
    }

    /**
     * A null or blank slug keeps the previous one. It is cleared only by reloadSettings.
     */
    void rememberServerSlug(String slug) {
        if (slug != null && !slug.isBlank()) {
            this.serverSlug = slug.trim();
        }
    }

    ClaimClient client() {
        return client;
    }
}

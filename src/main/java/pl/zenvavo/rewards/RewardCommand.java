/*
 * Handles the reward command in three stages: the reload branch and player checks, an asynchronous
 * claim request keyed by the player's IP, and the result applied back on the server thread.
 * onCommand rejects non-players, a missing server address, a request already in flight and an
 * active cooldown. It then records lastUse, adds the UUID to pending and calls the client. The
 * completion callback passes the result to handle through the scheduler, and handle clears
 * pending, stores any slug the API returned, and either runs the configured reward commands as
 * console or sends the matching message.
 */
package pl.zenvavo.rewards;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Obsługa komendy {@code /nagroda}.
 *
 * <p>API szuka polubienia po IP gracza, który wpisał komendę na tym serwerze.</p>
 *
 * <p>Zabezpieczenia przed nadużyciami:</p>
 * <ul>
 *   <li>cooldown sprawdzany jeszcze przed zapytaniem – spam nie generuje ruchu API;</li>
 *   <li>blokada „jedno pending per gracz” – brak równoległych zapytań;</li>
 *   <li>nagrodę wykonuje wyłącznie wątek główny serwera (Bukkit.dispatchCommand);</li>
 *   <li>komendy nagrody działają jako konsola – gracz nie potrzebuje uprawnień;</li>
 *   <li>lokalny adres IP gracza (proxy bez ip-forwarding) – ostrzeżenie w logu.</li>
 * </ul>
 */
final class RewardCommand implements TabExecutor {

    private static final String ADMIN_PERMISSION = "mctierrewards.admin";

    private final ZenvavoRewardsPlugin plugin;
    /**
     * Epoch-millisecond time of each player's last request that reached the API call; it is
     * recorded before the reply arrives, so failed requests also start the cooldown.
     */
    private final Map<UUID, Long> lastUse = new HashMap<>();
    /**
     * Players with a request in flight; each UUID is added just before the claim call and removed
     * only in handle.
     */
    private final Set<UUID> pending = new HashSet<>();
    /**
     * Set after the first local-address warning, so the log shows it once for the lifetime of this
     * executor.
     */
    private boolean proxyWarned;

    RewardCommand(ZenvavoRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Settings settings = plugin.settings();

        // Without the admin permission, reload gets no special treatment and the sender continues
        // through the normal claim path.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")
                && sender.hasPermission(ADMIN_PERMISSION)) {
            plugin.reloadSettings();
            sender.sendMessage(plugin.settings().message("reloaded"));
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(settings.message("only-players"));
            return true;
        }

        if (!settings.hasServerAddress()) {
            player.sendMessage(settings.message("not-configured"));
            plugin.getLogger().warning(player.getName()
                    + " użył /nagroda, ale w config.yml brakuje server-address.");
            return true;
        }

        UUID uuid = player.getUniqueId();
        if (pending.contains(uuid)) {
            player.sendMessage(settings.message("pending"));
            return true;
        }

        long now = System.currentTimeMillis();
        // A missing entry counts as 0, so the sum lies far in the past and a first use passes.
        // Example: with a 10 s cooldown, a last use at 1000 and now at 5500, the wait is 1000 +
        // 10000 − 5500 = 4500 ms.
        long waitMillis = lastUse.getOrDefault(uuid, 0L)
                + settings.cooldownSeconds() * 1000L - now;
        if (waitMillis > 0) {
            // Rounds up to whole seconds, so 4500 ms shows 5 and even 1 ms shows 1.
            long seconds = (waitMillis + 999) / 1000;
            player.sendMessage(settings.message("cooldown")
                    .replace("%seconds%", Long.toString(seconds)));
            return true;
        }

        String nick = player.getName();
        InetSocketAddress address = player.getAddress();
        // Null when the socket or its address is missing; an IPv6 scope suffix is cut off before
        // the IP is sent.
        String ip = PlayerAddress.hostAddress(address);
        if (ip == null) {
            plugin.getLogger().warning("Nie udało się ustalić IP gracza " + nick
                    + " – nie można odebrać nagrody.");
            player.sendMessage(settings.message("error"));
            return true;
        }

        if (!proxyWarned && PlayerAddress.looksLikeProxy(address)) {
            proxyWarned = true;
            plugin.getLogger().warning("IP gracza " + nick + " to adres lokalny ("
                    + ip + "). Jeśli serwer stoi za BungeeCord/Velocity, włącz IP forwarding "
                    + "– inaczej API dostaje IP proxy i nie znajdzie polubień.");
        }

        // Both are set before the async call, so a second command while waiting hits the pending
        // check rather than sending another request.
        lastUse.put(uuid, now);
        pending.add(uuid);
        player.sendMessage(settings.message("checking"));

        plugin.client().claim(settings.apiUrl(), settings.serverAddress(), ip).whenComplete((result, error) -> {
            // A failed future becomes ERROR with HTTP status 0 and the exception text as the
            // detail.
            ClaimResult outcome = error != null
                    ? ClaimResult.error(0, error.toString())
                    : result;
            if (!plugin.isEnabled()) {
                return; // plugin wyłączony – nie planujemy już zadania
            }
            // Całość w wątku głównym – dispatchCommand nie jest bezpieczne poza nim.
            Bukkit.getScheduler().runTask(plugin, () -> handle(uuid, nick, outcome));
        });
        return true;
    }

    /** Uruchamiane z wątku głównego. */
    private void handle(UUID uuid, String nick, ClaimResult result) {
        pending.remove(uuid);
        Settings settings = plugin.settings();
        Player player = Bukkit.getPlayer(uuid);

        // Runs before the switch so that this reply's slug already shapes the %url% link; a null
        // or blank slug keeps the previously remembered one.
        plugin.rememberServerSlug(result.serverSlug());
        String slug = plugin.serverSlug(); // null, gdy API nie podało slugu

        switch (result.status()) {
            case CLAIMED -> {
                for (String raw : settings.commands()) {
                    // Placeholders are filled, a leading slash is removed because dispatchCommand
                    // takes the bare command, and lines left empty are skipped.
                    String cmd = raw.replace("%player%", nick)
                            .replace("%uuid%", uuid.toString())
                            .trim();
                    if (cmd.startsWith("/")) {
                        cmd = cmd.substring(1);
                    }
                    if (cmd.isEmpty()) {
                        continue;
                    }
                    // Each command is caught separately, so one failing reward command does not
                    // stop the ones after it.
                    try {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                    } catch (RuntimeException e) {
                        plugin.getLogger().log(Level.SEVERE,
                                "Błąd komendy nagrody \"" + cmd + "\" dla " + nick, e);
                    }
                }
                plugin.getLogger().info(nick + " odebrał nagrodę za polubienie na zenvavo.pl.");
                send(player, settings.message("claimed", slug));
            }
            case NO_VOTE -> send(player, settings.message("no-vote", slug));
            case ALREADY_CLAIMED -> send(player, settings.message("already-claimed", slug));
            case UNKNOWN_SERVER -> {
                plugin.getLogger().severe("zenvavo.pl nie zna serwera \"" + settings.serverAddress()
                        + "\" (" + result.detail() + "). Wpisz w server-address adres dokładnie taki, "
                        + "jak na liście zenvavo.pl, potem /nagroda reload. Serwer musi być "
                        + "zaakceptowany na liście.");
                // The player only sees the not-configured message, while the API detail goes to
                // the log.
                send(player, settings.message("not-configured"));
            }
            case ERROR -> {
                plugin.getLogger().warning("Nie udało się odebrać nagrody dla " + nick
                        + " (" + settings.apiUrl() + "): " + result.detail());
                send(player, settings.message("error"));
            }
        }
    }

    private static void send(Player player, String message) {
        // player is null when the player logged out before the reply was handled.
        if (player != null && !message.isEmpty()) { // pusty komunikat = świadomie wyłączony
            player.sendMessage(message);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1 && sender.hasPermission(ADMIN_PERMISSION)
                && "reload".startsWith(args[0].toLowerCase())) {
            return List.of("reload");
        }
        return List.of();
    }
}

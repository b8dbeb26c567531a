package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for Bukkit's static entry point, backed by {@link StandInServer}. */
public final class Bukkit {

    private static final BukkitScheduler SCHEDULER = new BukkitScheduler();

    private Bukkit() {}

    public static BukkitScheduler getScheduler() {
        return SCHEDULER;
    }

    /** The online player with this id, or null. */
    public static Player getPlayer(UUID id) {
        return StandInServer.PLAYERS.values().stream()
                .filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.dispatch(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return StandInServer.CONSOLE;
    }
}

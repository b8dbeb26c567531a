package org.bukkit.scheduler;

import org.bukkit.StandInServer;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: tasks run on the stand-in server's main thread. */
public final class BukkitScheduler {

    public void runTask(JavaPlugin plugin, Runnable task) {
        // The plug-in argument is ignored, so tasks still run for a disabled plug-in, which Bukkit
        // refuses with an exception.
        StandInServer.MAIN.execute(task);
    }
}

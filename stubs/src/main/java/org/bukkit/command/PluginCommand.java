package org.bukkit.command;

/** Stand-in for Bukkit's PluginCommand: a command from plugin.yml with its executor and tab completer. */
public final class PluginCommand extends Command {

    private TabExecutor executor;
    private TabExecutor completer;

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    /**
     * Gives null when no executor was set, unlike Bukkit, where a plug-in command's executor
     * defaults to its owning plug-in.
     */
    public TabExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(TabExecutor completer) {
        this.completer = completer;
    }

    public TabExecutor getTabCompleter() {
        return completer;
    }
}

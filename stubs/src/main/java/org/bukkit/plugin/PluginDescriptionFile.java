package org.bukkit.plugin;

/** Stand-in for Bukkit's PluginDescriptionFile: the name and version from plugin.yml. */
public record PluginDescriptionFile(String getName, String getVersion) {
}

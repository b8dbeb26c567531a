package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for Bukkit's JavaPlugin: loaded from its plugin.yml, with a data folder and a config.yml. */
public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Stand-in only: creates the main class that the loader's plugin.yml names, its data folder under pluginsFolder. */
    public static JavaPlugin load(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        FileConfiguration yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = FileConfiguration.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getString("main", null))
                .getDeclaredConstructor().newInstance();
        plugin.description = new PluginDescriptionFile(yml.getString("name", null), yml.getString("version", null));
        plugin.dataFolder = new File(pluginsFolder, plugin.description.getName());
        plugin.logger = Logger.getLogger(plugin.description.getName());
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> plugin.commands.put(name.toString().toLowerCase(), new PluginCommand()));
        }
        return plugin;
    }

    public void onEnable() {}

    public void onDisable() {}

    public final boolean isEnabled() {
        return enabled;
    }

    /** Stand-in only: enables or disables the plug-in. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final Logger getLogger() {
        return logger;
    }

    /** A command that plugin.yml declares, or null. */
    public final PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Copies the jar's config.yml into the data folder, only when that has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads config.yml from the data folder. */
    public void reloadConfig() {
        // Reads only the data folder's file, so a missing file throws and keys absent from it stay
        // unset; Bukkit instead gives an empty configuration for a missing file and fills absent
        // keys from the jar's config.yml as defaults.
        try (InputStream in = Files.newInputStream(new File(dataFolder, "config.yml").toPath())) {
            config = FileConfiguration.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}

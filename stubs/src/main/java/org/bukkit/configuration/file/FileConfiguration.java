package org.bukkit.configuration.file;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's FileConfiguration: YAML read with SnakeYAML, values found by dotted paths. */
public class FileConfiguration {

    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    /** Reads YAML text; an empty text gives an empty configuration. */
    public static FileConfiguration load(InputStream in) {
        return new FileConfiguration(new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }

    /** The value at a path such as "messages.claimed", or null. */
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    /** A list's values as strings; anything other than a list gives an empty list. */
    public List<String> getStringList(String path) {
        // Every non-null item becomes text here, nested maps and lists too, while Bukkit keeps
        // only strings and primitive values.
        return get(path) instanceof List<?> list
                ? list.stream().filter(item -> item != null).map(String::valueOf).toList()
                : List.of();
    }
}

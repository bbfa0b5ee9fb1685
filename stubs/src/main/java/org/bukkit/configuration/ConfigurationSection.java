// Stand-in for the Bukkit server API, which no served package provides: a section of a configuration, read and written by dotted paths.
// A section is a live view of its path in the root's values, so it sees what a later load() reads.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    /** The values, held by the root only. */
    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    /** Where the root looks up a value it lacks. */
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public void setDefaults(ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    private String fullPath(String relative) {
        return path.isEmpty() ? relative : path + "." + relative;
    }

    @SuppressWarnings("unchecked")
    private Object find(String fullPath) {
        Object value = root.values;
        if (fullPath.isEmpty()) return value;
        for (String key : fullPath.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(key);
        }
        return value;
    }

    /** A copy of the keys right below this section (the plug-in asks for no deeper ones). */
    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored here, unlike Bukkit, which with true also lists the keys of
        // nested sections.
        Object value = find(path);
        return value instanceof Map ? new LinkedHashSet<>(((Map<String, Object>) value).keySet()) : new LinkedHashSet<>();
    }

    public Object get(String relative) {
        String full = fullPath(relative);
        Object value = find(full);
        if (value == null && root.defaults != null) return root.defaults.get(full);
        return value instanceof Map ? new ConfigurationSection(root, full) : value;
    }

    public String getString(String relative) {
        Object value = get(relative);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String relative) {
        Object value = get(relative);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String relative) {
        Object value = get(relative);
        return value instanceof Boolean && (Boolean) value;
    }

    public List<String> getStringList(String relative) {
        Object value = get(relative);
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item != null) list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String relative) {
        Object value = get(relative);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public boolean contains(String relative) {
        return get(relative) != null;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String relative, Object value) {
        String[] keys = fullPath(relative).split("\\.");
        Map<String, Object> map = root.values;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = map.get(keys[i]);
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                map.put(keys[i], next);
            }
            map = (Map<String, Object>) next;
        }
        if (value == null) map.remove(keys[keys.length - 1]);
        else map.put(keys[keys.length - 1], value);
    }
}

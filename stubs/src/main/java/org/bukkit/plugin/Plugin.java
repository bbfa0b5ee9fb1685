// Stand-in for the Bukkit server API, which no served package provides: a plug-in the server has loaded.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}

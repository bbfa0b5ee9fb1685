// Stand-in for the Bukkit server API, which no served package provides: a player known to the server, online or not.
package org.bukkit.entity;

public interface OfflinePlayer {
    String getName();
}

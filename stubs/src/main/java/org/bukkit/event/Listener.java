// Stand-in for the Bukkit server API, which no served package provides: a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}

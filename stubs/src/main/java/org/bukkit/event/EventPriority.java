// Stand-in for the Bukkit server API, which no served package provides: the order in which handlers receive an event, first to last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL
}

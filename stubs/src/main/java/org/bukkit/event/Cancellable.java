// Stand-in for the Bukkit server API, which no served package provides: an event that a listener can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

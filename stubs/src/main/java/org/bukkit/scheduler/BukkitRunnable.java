// Stand-in for the Bukkit server API, which no served package provides: a task a plug-in hands to the scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        // Scheduling the same runnable twice is not refused here, unlike Bukkit, which throws.
        return Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }
}

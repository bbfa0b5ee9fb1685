// Stand-in for the Bukkit server API, which no served package provides: runs tasks after their delay in ticks, as the server's clock advances.
// Tasks may be handed in from any thread; they run on the thread that ticks the clock.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskLater(plugin, runnable, 0);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        BukkitTask task = new BukkitTask(++lastTaskId, currentTick + Math.max(1, delay), runnable);
        tasks.add(task);
        return task;
    }

    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(task -> task.getTaskId() == taskId);
    }

    /** One tick of the server's clock: runs the tasks that are due. */
    public synchronized void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.dueTick <= currentTick && tasks.remove(task)) task.runnable.run();
        }
    }
}

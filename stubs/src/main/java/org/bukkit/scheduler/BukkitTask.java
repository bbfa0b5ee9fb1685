// Stand-in for the Bukkit server API, which no served package provides: a task the scheduler runs at a tick.
package org.bukkit.scheduler;

public class BukkitTask {
    private final int taskId;
    final long dueTick;
    final Runnable runnable;

    BukkitTask(int taskId, long dueTick, Runnable runnable) {
        this.taskId = taskId;
        this.dueTick = dueTick;
        this.runnable = runnable;
    }

    public int getTaskId() {
        return taskId;
    }
}

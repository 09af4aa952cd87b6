// Stand-in for Paper's scheduler: tasks run on the server ticks they are due, in the order they
// were scheduled; a delay of 0 means the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 0L, -1L);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Runs one server tick. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) task.runIfDue(currentTick);
        tasks.removeIf(BukkitTask::isCancelled);
    }
}

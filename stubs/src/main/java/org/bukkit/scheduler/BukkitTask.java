// Stand-in for Paper's BukkitTask: a task due on a server tick, once or every period ticks.
package org.bukkit.scheduler;

public class BukkitTask {

    private final Runnable task;
    private final long period;
    private long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable task, long nextRun, long period) {
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    void runIfDue(long tick) {
        if (cancelled || tick < nextRun) return;
        if (period < 0) cancelled = true;
        else nextRun = tick + Math.max(1L, period);
        task.run();
    }
}

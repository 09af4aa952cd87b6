package dev.dorrano.redstone.manager;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.model.ChunkKey;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks piston and signal-update rates per chunk using per-second windows.
 *
 * <h3>Freeze vs Suspicious</h3>
 * When a chunk's signal update rate exceeds {@code max-updates-per-second} the
 * chunk is <em>frozen</em> by {@link #recordSignalUpdate}. While the signal
 * limit is enabled, all subsequent signal events in a frozen chunk return
 * {@code true} immediately (blocked) and never reach the per-second counters
 * reported in {@link #resetCounters()}.
 *
 * <p>Consequence: a frozen chunk generates no signal activity for suspicious
 * reports for as long as it is frozen.</p>
 */
public final class ChunkLimitManager {

    private final RedstoneDorraNo plugin;
    private final ConfigManager   config;
    private final RedstoneManager redstoneManager;
    private final SuspiciousManager suspiciousManager;

    private final Map<ChunkKey, AtomicInteger> pistonCounters  = new ConcurrentHashMap<>();
    private final Map<ChunkKey, AtomicInteger> signalCounters  = new ConcurrentHashMap<>();

    /**
     * Touched only by the sync scheduler and event code, and cleared every tick by tickClearTask.
     * It lets a chunk add at most one signal count per tick. With a 20-tick window, the per-second
     * signal count is the number of active ticks, at most about 20.
     */
    private final Set<ChunkKey> tickSignalSeen = new HashSet<>();

    private BukkitTask resetTask;
    private BukkitTask tickClearTask;

    public ChunkLimitManager(RedstoneDorraNo plugin, ConfigManager config,
                                RedstoneManager redstoneManager,
                                SuspiciousManager suspiciousManager) {
        this.plugin             = plugin;
        this.config             = config;
        this.redstoneManager    = redstoneManager;
        this.suspiciousManager  = suspiciousManager;
    }

    // Lifecycle

    public void start() {
        // The window is 20 ticks, which is one second only at 20 TPS. Under lag each window lasts
        // longer in real time.
        resetTask = plugin.getServer().getScheduler().runTaskTimer(
            plugin, this::resetCounters, 20L, 20L);
        tickClearTask = plugin.getServer().getScheduler().runTaskTimer(
            plugin, tickSignalSeen::clear, 1L, 1L);
    }

    public void stop() {
        // Counters and the tick set are cleared too, so a restart begins with an empty window.
        cancel(resetTask); cancel(tickClearTask);
        resetTask = tickClearTask = null;
        pistonCounters.clear();
        signalCounters.clear();
        tickSignalSeen.clear();
    }

    public void restart() { stop(); start(); }

    // Piston

    /**
     * Records one piston activation in {@code key}.
     *
     * @return {@code true} if the piston should be cancelled.
     */
    public boolean recordPiston(ChunkKey key) {
        boolean limitOn    = config.isPistonLimitEnabled();
        boolean suspiciousOn = config.isSuspiciousEnabled();

        // With both features off nothing is counted, so no piston activity reaches the suspicious
        // report.
        if (!limitOn && !suspiciousOn) return false;

        int count = pistonCounters
                .computeIfAbsent(key, k -> new AtomicInteger(0))
                .incrementAndGet();

        config.debug("Piston in " + key + " count=" + count + "/s");

        // Strictly greater: with a max of 5, pistons 1 to 5 pass and the 6th is cancelled.
        // Cancelled pistons are still counted, so the chunk stays over the limit for the rest of
        // the window.
        if (limitOn && count > config.getMaxPistonsPerChunk()) {
            config.debug("Piston limit exceeded in " + key);
            return true;
        }
        return false;
    }

    /** Returns the current per-second piston count for {@code key}. */
    public int getPistonCount(ChunkKey key) {
        AtomicInteger c = pistonCounters.get(key);
        return c == null ? 0 : c.get();
    }

    // Signal
    /**
     * Records one signal-update event in {@code key}.
     *
     * @return {@code true} if the update should be vetoed.
     */
    public boolean recordSignalUpdate(ChunkKey key) {
        boolean limitOn      = config.isSignalLimitEnabled();
        boolean suspiciousOn = config.isSuspiciousEnabled();

        if (!limitOn && !suspiciousOn) return false;

        // The freeze check comes before dedup and counting, so frozen chunks never add to
        // signalCounters while the limit is on.
        if (limitOn && redstoneManager.isChunkFrozen(key)) {
            return true;
        }

        // A repeat in the same tick is allowed rather than vetoed. It is simply not counted.
        if (!tickSignalSeen.add(key)) {
            config.debug("Signal dedup (same tick) skipped for " + key);
            return false;
        }

        int count = signalCounters
                .computeIfAbsent(key, k -> new AtomicInteger(0))
                .incrementAndGet();

        config.debug("Signal activation in " + key + " count=" + count + "/s");

        // With a max of 10, the 11th counted tick freezes the chunk. Each later event is vetoed by
        // the frozen check above.
        if (limitOn && count > config.getMaxUpdatesPerSecond()) {
            redstoneManager.freezeChunk(key, config.getFreezeDuration());
            plugin.getLogger().info("[RedstoneDorraNo] Chunk " + key
                    + " frozen for " + config.getFreezeDuration()
                    + "s (signal rate=" + count + "/s)");
            return true;
        }

        return false;
    }

    /** Returns the current per-second signal-update count for {@code key}. */
    public int getSignalCount(ChunkKey key) {
        AtomicInteger c = signalCounters.get(key);
        return c == null ? 0 : c.get();
    }

    // Reset (every second)

    private void resetCounters() {
        // Report activity to SuspiciousManager BEFORE clearing counts
        if (config.isSuspiciousEnabled()) {
            // A union of keys, so a chunk with only piston activity is still reported, with
            // signals=0.
            Set<ChunkKey> allActive = new HashSet<>();
            allActive.addAll(signalCounters.keySet());
            allActive.addAll(pistonCounters.keySet());

            for (ChunkKey key : allActive) {
                int signals = getSignalCount(key);
                int pistons = getPistonCount(key);
                config.debug("Suspicious report: " + key + " signals="
                        + signals + " pistons=" + pistons);
                suspiciousManager.reportActivity(key, signals, pistons);
            }
        }

        if (config.isDebugMode() && (!signalCounters.isEmpty() || !pistonCounters.isEmpty())) {
            config.debug("Counter reset — signal chunks="
                    + signalCounters.size() + " piston chunks=" + pistonCounters.size());
        }
        // Cleared only after reporting, so each report covers exactly the window that just ended.
        pistonCounters.clear();
        signalCounters.clear();
    }

    private void cancel(BukkitTask task) {
        if (task != null && !task.isCancelled()) task.cancel();
    }
}

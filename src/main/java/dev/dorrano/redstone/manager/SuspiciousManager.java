package dev.dorrano.redstone.manager;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.model.SuspiciousEntry;
import dev.dorrano.redstone.util.ChatUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tracks chunks that exceed suspicious-activity thresholds for admin review.
 *
 * <h3>Interaction with Freeze system</h3>
 * Freeze fires first (inside {@link dev.dorrano.redstone.manager.ChunkLimitManager}),
 * so signal events in a frozen chunk are not counted and do not contribute to
 * {@link #reportActivity}.
 *
 * <h3>Admin actions</h3>
 * <ul>
 *   <li>{@link #ignoreEntry}   — adds the chunk to the suspicious ignore list</li>
 *   <li>{@link #blockEntry}    — creates a BlockedChunk; redstone cancelled</li>
 *   <li>{@link #unignoreChunk} — removes from suspicious ignore list</li>
 *   <li>{@link #unblockChunk}  — removes the BlockedChunk</li>
 * </ul>
 *
 * <h3>Notification modes</h3>
 * <ul>
 *   <li><b>instant</b>  — message sent on every new detection</li>
 *   <li><b>interval</b> — batched count-only message every N seconds</li>
 * </ul>
 */
public final class SuspiciousManager {

    private final RedstoneDorraNo   plugin;
    private final ConfigManager     config;
    private final RedstoneManager   redstoneManager;

    /**
     * IDs start at 1 and are reset by restart(), so IDs repeat across restarts.
     */
    private final AtomicInteger idCounter = new AtomicInteger(0);

    /** Pending and any-state suspicious entries keyed by numeric ID. */
    private final Map<Integer, SuspiciousEntry> entries = new ConcurrentHashMap<>();

    /**
     * Chunk-level suspicious ignores.
     * value = expiry timestamp in ms; -1 = permanent.
     */
    private final Map<ChunkKey, Long> suspiciousIgnoredChunks = new ConcurrentHashMap<>();

    /** Interval-mode counter (chunks detected since last interval notification). */
    private final AtomicInteger intervalDetectionCount = new AtomicInteger(0);

    private BukkitTask intervalTask;
    private BukkitTask expireTask;

    public SuspiciousManager(RedstoneDorraNo plugin, ConfigManager config,
                              RedstoneManager redstoneManager) {
        this.plugin          = plugin;
        this.config          = config;
        this.redstoneManager = redstoneManager;
    }

    // Lifecycle

    public void start() {
        // When suspicious detection is disabled, no tasks run. Enabling it later needs restart()
        // to schedule them.
        if (!config.isSuspiciousEnabled()) return;
        startIntervalTask();
        startExpireTask();
    }

    public void stop() {
        cancelTask(intervalTask);
        cancelTask(expireTask);
        intervalTask = expireTask = null;
    }

    /**
     * Stop first so no task touches the maps while they are cleared. All pending entries and
     * suspicious ignores are lost.
     */
    public void restart() {
        stop();
        entries.clear();
        suspiciousIgnoredChunks.clear();
        intervalDetectionCount.set(0);
        idCounter.set(0);
        start();
    }

    // Activity reporting (called once per second from ChunkLimitManager)

    /**
     * Records activity for {@code key} if it exceeds either threshold AND is not
     * already suspicious-ignored.  At most one PENDING entry is created per chunk;
     * repeated calls while a PENDING entry exists are silently dropped.
     */
    public void reportActivity(ChunkKey key, int updatesPerSecond, int pistonsPerSecond) {
        if (!config.isSuspiciousEnabled()) return;

        config.debug("SuspiciousManager.reportActivity: " + key
                + " updates/s=" + updatesPerSecond
                + " pistons/s=" + pistonsPerSecond
                + " threshold=[updates=" + config.getSuspiciousUpdatesThreshold()
                + " pistons=" + config.getSuspiciousPistonThreshold() + "]");

        // 1. Check thresholds FIRST — most chunks will exit here
        boolean exceeds = updatesPerSecond >= config.getSuspiciousUpdatesThreshold()
                || pistonsPerSecond >= config.getSuspiciousPistonThreshold();
        // Uses >= where ChunkLimitManager uses >: with a threshold of 10, exactly 10 updates/s is
        // flagged. Either value alone is enough.
        if (!exceeds) {
            config.debug("SuspiciousManager: thresholds not exceeded for " + key + " — skipping");
            return;
        }

        // 2. Chunk-level ignore check — O(1) map lookup, only reached if threshold exceeded
        Long ignoreUntil = suspiciousIgnoredChunks.get(key);
        if (ignoreUntil != null) {
            // -1 is permanent. Any other value is an absolute epoch-millisecond expiry.
            if (ignoreUntil == -1L || System.currentTimeMillis() < ignoreUntil) {
                config.debug("SuspiciousManager: " + key + " is ignored — skipping");
                return;
            }
            config.debug("SuspiciousManager: ignore expired for " + key + " — removing");
            // Expired ignores are dropped here, and flagging continues in this same call.
            suspiciousIgnoredChunks.remove(key);
        }

        // 3. One PENDING entry per chunk
        boolean alreadyTracked = entries.values().stream().anyMatch(e ->
                e.getKey().equals(key)
                && e.getState() == SuspiciousEntry.State.PENDING);
        // This is a linear scan over all entries. A PENDING entry past its auto-expiry still
        // counts, so no second entry appears before processExpiredEntries auto-ignores the chunk.
        if (alreadyTracked) {
            config.debug("SuspiciousManager: " + key + " already tracked — skipping");
            return;
        }

        int id = idCounter.incrementAndGet();
        // Only the update rate is stored on the entry. The piston rate appears only in the log
        // line below.
        SuspiciousEntry entry = new SuspiciousEntry(id, key, updatesPerSecond,
                config.getSuspiciousAutoExpire());
        entries.put(id, entry);

        config.debug("SuspiciousManager: new entry #" + id + " for " + key
                + " mode=" + config.getSuspiciousNotificationMode());

        // Any mode other than "instant" is counted here. The count is only sent when the interval
        // task runs, and that task is scheduled only in "interval" mode.
        if ("instant".equalsIgnoreCase(config.getSuspiciousNotificationMode())) {
            notifyAdminsInstant(entry);
        } else {
            intervalDetectionCount.incrementAndGet();
        }

        plugin.getLogger().warning(
                "Suspicious chunk detected: " + key
                + " | updates/s=" + updatesPerSecond
                + " pistons/s=" + pistonsPerSecond);
    }

    // Admin actions

    /**
     * "Allow (ignore)" — the chunk is added to the suspicious ignore list and
     * will not be flagged again until the duration expires.
     *
     * @param durationSeconds override; {@code <= 0} → use default; {@code -1} → permanent
     * @return the action entry, or {@code null} if not found
     */
    public SuspiciousEntry ignoreEntry(int id, long durationSeconds) {
        // Removed up front, so a second action on the same ID returns null. getEntry(id) is also
        // null afterwards.
        SuspiciousEntry entry = entries.remove(id);
        if (entry == null) return null;

        long expireMs;
        // Only -1 is permanent. Zero and other negatives use the default. Example: 0 with a
        // default of 3600 gives now + 3,600,000 ms.
        if (durationSeconds == -1L) {
            expireMs = -1L;
        } else {
            long dur = durationSeconds > 0
                    ? durationSeconds : config.getSuspiciousDefaultIgnoreDuration();
            expireMs = System.currentTimeMillis() + dur * 1000L;
        }

        entry.markIgnored(expireMs);
        suspiciousIgnoredChunks.put(entry.getKey(), expireMs);
        return entry;
    }

    /**
     * "Block" — marks the chunk as suspicious-blocked in RedstoneManager.
     * Redstone is cancelled for the duration.
     *
     * @param durationSeconds override; {@code <= 0} → use default; {@code -1} → permanent
     * @return the action entry, or {@code null} if not found
     */
    public SuspiciousEntry blockEntry(int id, long durationSeconds) {
        SuspiciousEntry entry = entries.remove(id);
        if (entry == null) return null;

        // Determine duration for the redstone block itself
        long dur;
        // Order matters: positive values first, then -1, then the default. A default of 0 or less
        // also ends up permanent in blockChunkSuspicious.
        if (durationSeconds > 0) {
            dur = durationSeconds;
        } else if (durationSeconds == -1L) {
            dur = -1L; // permanent
        } else {
            dur = config.getSuspiciousDefaultBlockDuration();
        }

        // Blocking does not add a suspicious ignore, so the chunk can be flagged again once it is
        // reported above threshold.
        redstoneManager.blockChunkSuspicious(entry.getKey(), dur);
        entry.markBlocked();
        return entry;
    }

    /** Removes a chunk from the suspicious ignore list. */
    public boolean unignoreChunk(ChunkKey key) {
        return suspiciousIgnoredChunks.remove(key) != null;
    }

    /** Removes a chunk block (delegates to RedstoneManager). */
    public boolean unblockChunk(ChunkKey key) {
        return redstoneManager.unblockChunk(key);
    }

    // Queries

    public List<SuspiciousEntry> getPendingEntries() {
        List<SuspiciousEntry> list = new ArrayList<>();
        for (SuspiciousEntry e : entries.values()) {
            if (e.getState() == SuspiciousEntry.State.PENDING && !e.isAutoExpired()) {
                list.add(e);
            }
        }
        // Sorting by ID lists entries in detection order, because IDs only increase until restart.
        list.sort(Comparator.comparingInt(SuspiciousEntry::getId));
        return list;
    }

    public SuspiciousEntry getEntry(int id) { return entries.get(id); }

    /**
     * Returns the expiry timestamp (ms) for a suspicious ignore, or {@code null}
     * if the chunk is not ignored.  {@code -1} means permanent.
     */
    public Long getSuspiciousIgnoreExpiry(ChunkKey key) {
        Long expiry = suspiciousIgnoredChunks.get(key);
        if (expiry == null) return null;
        // The boundary here is >, while reportActivity uses <. At the exact expiry millisecond,
        // this method still returns the expiry.
        if (expiry != -1L && System.currentTimeMillis() > expiry) {
            suspiciousIgnoredChunks.remove(key);
            return null;
        }
        return expiry;
    }

    // Background tasks

    private void startIntervalTask() {
        if (!"interval".equalsIgnoreCase(config.getSuspiciousNotificationMode())) return;
        // Seconds are converted to ticks: 60 s gives 1200 ticks. This is real time only at 20 TPS.
        long intervalTicks = config.getSuspiciousNotificationInterval() * 20L;
        intervalTask = plugin.getServer().getScheduler().runTaskTimer(plugin,
                this::sendIntervalNotification, intervalTicks, intervalTicks);
    }

    /**
     * An entry may stay PENDING up to 1200 ticks past its auto-expiry. getPendingEntries already
     * hides it during that time.
     */
    private void startExpireTask() {
        // Check every minute whether any PENDING entries have auto-expired
        expireTask = plugin.getServer().getScheduler().runTaskTimer(plugin,
                this::processExpiredEntries, 1200L, 1200L);
    }

    private void sendIntervalNotification() {
        // getAndSet reads and zeroes in one step, so a detection made during the send is kept for
        // the next interval.
        int count = intervalDetectionCount.getAndSet(0);
        if (count == 0) return;
        String msg = config.rawMsg("suspicious-notify-interval", "{count}", count);
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("redstonelag.suspicious.list")) {
                ChatUtils.send(p, msg);
            }
        }
    }

    private void notifyAdminsInstant(SuspiciousEntry entry) {
        String msg = config.rawMsg("suspicious-detected",
                "{world}", entry.getKey().getWorld(),
                "{x}",     entry.getKey().getX(),
                "{z}",     entry.getKey().getZ(),
                "{updates}", entry.getUpdatesPerSecond());
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("redstonelag.suspicious.list")) {
                ChatUtils.send(p, msg);
            }
        }
    }

    private void processExpiredEntries() {
        // Removing through the iterator is supported on ConcurrentHashMap, so entries are dropped
        // while iterating.
        Iterator<Map.Entry<Integer, SuspiciousEntry>> iter = entries.entrySet().iterator();
        while (iter.hasNext()) {
            SuspiciousEntry entry = iter.next().getValue();
            if (entry.getState() == SuspiciousEntry.State.PENDING && entry.isAutoExpired()) {
                entry.markAutoExpired();
                iter.remove();

                // Auto-ignore the chunk so it won't be re-flagged immediately
                long ignoreDur = config.getSuspiciousAutoIgnoreDuration();
                // A duration of 0 or less means a permanent ignore (-1). Example: 600 gives now +
                // 600,000 ms.
                long expireMs  = ignoreDur > 0
                        ? System.currentTimeMillis() + ignoreDur * 1000L : -1L;
                suspiciousIgnoredChunks.put(entry.getKey(), expireMs);

                plugin.getLogger().info("Suspicious entry #" + entry.getId()
                        + " auto-expired for chunk " + entry.getKey()
                        + " - auto-ignored for " + ignoreDur + "s.");

                // Notify admins
                String msg = config.rawMsg("suspicious-expired",
                        "{id}", entry.getId(),
                        "{x}",  entry.getKey().getX(),
                        "{z}",  entry.getKey().getZ());
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.hasPermission("redstonelag.suspicious.list")) {
                        ChatUtils.send(p, msg);
                    }
                }
            }
        }

        // Clean up expired suspicious ignores
        suspiciousIgnoredChunks.entrySet().removeIf(e ->
                e.getValue() != -1L && System.currentTimeMillis() > e.getValue());
    }

    private void cancelTask(BukkitTask task) {
        if (task != null && !task.isCancelled()) task.cancel();
    }
}

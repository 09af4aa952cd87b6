package dev.dorrano.redstone.manager;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.model.BlockedChunk;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.model.FrozenChunk;
import dev.dorrano.redstone.model.IgnoredChunk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;

/**
 * Manages all chunk-level redstone state: blocks, freezes, and ignores.
 *
 * <h3>Priority order inside {@link #shouldCancelRedstone(ChunkKey)}</h3>
 * <ol>
 *   <li>Ignored-chunk whitelist  → never cancel</li>
 *   <li>Active block (perm / temp / suspicious) → always cancel</li>
 *   <li>Active freeze → cancel</li>
 *   <li>Global disable → cancel everything</li>
 * </ol>
 *
 * <h3>Suspicious-chunk interaction</h3>
 * Suspicious detection does NOT alter state directly.  It only records activity
 * via {@link SuspiciousManager}.  A suspicious block is only created when an
 * admin blocks an entry, producing a {@link BlockedChunk}.
 */
public final class RedstoneManager {

    private final ConfigManager config;

    /**
     * Volatile, so a write by TPSMonitor is seen by any thread that calls shouldCancelRedstone.
     */
    private volatile boolean globalDisabled;

    private final Map<ChunkKey, BlockedChunk> blockedChunks = new ConcurrentHashMap<>();
    private final Map<ChunkKey, FrozenChunk>  frozenChunks  = new ConcurrentHashMap<>();
    private final Map<ChunkKey, IgnoredChunk> ignoredChunks = new ConcurrentHashMap<>();

    public RedstoneManager(ConfigManager config) {
        this.config         = config;
        // Starts from config. TPSMonitor may overwrite it later in either direction.
        this.globalDisabled = config.isGlobalRedstoneDisabled();
    }

    // Global disable

    public boolean isGlobalDisabled() { return globalDisabled; }
    public void setGlobalRedstoneDisabled(boolean disabled) { this.globalDisabled = disabled; }

    // Core query

    public boolean shouldCancelRedstone(Chunk chunk) {
        return shouldCancelRedstone(ChunkKey.of(chunk));
    }

    /**
     * Returns {@code true} when redstone activity in {@code key} must be vetoed.
     * Whitelist takes priority over every block/freeze rule.
     */
    public boolean shouldCancelRedstone(ChunkKey key) {
        // 1. Whitelist — always allows, overrides all other rules
        if (ignoredChunks.containsKey(key)) return false;

        // 2. Active block (permanent, temporary, or suspicious-triggered)
        BlockedChunk blocked = blockedChunks.get(key);
        if (blocked != null) {
            if (!blocked.isExpired()) return true;
            // Expired blocks are removed lazily here, and evaluation falls through to the freeze
            // check.
            blockedChunks.remove(key);
        }

        // 3. Active freeze
        FrozenChunk frozen = frozenChunks.get(key);
        if (frozen != null) {
            if (!frozen.isExpired()) return true;
            // Expired freezes are removed lazily too, so the result falls back to globalDisabled.
            frozenChunks.remove(key);
        }

        // 4. Global disable
        return globalDisabled;
    }

    // Block

    /**
     * Permanently blocks redstone in {@code key} (no expiry).
     */
    public void blockChunk(ChunkKey key) {
        // put replaces any existing block, so a temporary block becomes permanent.
        blockedChunks.put(key, BlockedChunk.permanent(key));
    }

    /**
     * Temporarily blocks redstone in {@code key} for {@code durationSeconds}.
     */
    public void blockChunkTemporarily(ChunkKey key, long durationSeconds) {
        blockedChunks.put(key, BlockedChunk.temporary(key, durationSeconds));
    }

    /**
     * Blocks redstone via a suspicious-system action.
     *
     * Pass {@code durationSeconds <= 0} for a permanent block.  Otherwise the
     * given duration is used directly.
     */
    public void blockChunkSuspicious(ChunkKey key, long durationSeconds) {
        // Zero and any negative value both mean permanent. This covers the -1 and a default of 0
        // passed from SuspiciousManager.blockEntry.
        if (durationSeconds <= 0) {
            blockedChunks.put(key, BlockedChunk.permanent(key));
            return;
        }
        blockedChunks.put(key, BlockedChunk.suspiciousBlock(key, durationSeconds));
    }

    public boolean unblockChunk(ChunkKey key) {
        return blockedChunks.remove(key) != null;
    }

    public boolean isChunkBlocked(ChunkKey key) {
        BlockedChunk b = blockedChunks.get(key);
        if (b == null) return false;
        if (b.isExpired()) { blockedChunks.remove(key); return false; }
        return true;
    }

    public BlockedChunk getBlockedChunk(ChunkKey key) {
        BlockedChunk b = blockedChunks.get(key);
        if (b != null && b.isExpired()) { blockedChunks.remove(key); return null; }
        return b;
    }

    // Freeze

    public void freezeChunk(ChunkKey key, int durationSeconds) {
        // Replaces an existing freeze, so re-freezing restarts the full duration rather than
        // extending it.
        frozenChunks.put(key, new FrozenChunk(key, durationSeconds));
    }

    public boolean isChunkFrozen(ChunkKey key) {
        FrozenChunk f = frozenChunks.get(key);
        if (f == null) return false;
        if (f.isExpired()) { frozenChunks.remove(key); return false; }
        return true;
    }

    public FrozenChunk getFrozenChunk(ChunkKey key) {
        FrozenChunk f = frozenChunks.get(key);
        if (f != null && f.isExpired()) { frozenChunks.remove(key); return null; }
        return f;
    }

    // Ignore (whitelist)

    public void ignoreChunk(ChunkKey key) { ignoredChunks.put(key, new IgnoredChunk(key)); }
    public boolean unignoreChunk(ChunkKey key) { return ignoredChunks.remove(key) != null; }
    public boolean isChunkIgnored(ChunkKey key) { return ignoredChunks.containsKey(key); }

    // Collections

    public Collection<BlockedChunk> getAllBlockedChunks() {
        // Pruned before copying, so the snapshot holds only active blocks. The copy also keeps
        // callers from mutating the map.
        blockedChunks.entrySet().removeIf(e -> e.getValue().isExpired());
        return new ArrayList<>(blockedChunks.values());
    }

    public Collection<FrozenChunk> getAllFrozenChunks() {
        frozenChunks.entrySet().removeIf(e -> e.getValue().isExpired());
        return new ArrayList<>(frozenChunks.values());
    }

    public Collection<IgnoredChunk> getAllIgnoredChunks() {
        // Ignored chunks have no expiry, so no pruning is needed.
        return new ArrayList<>(ignoredChunks.values());
    }

    // Maintenance

    public void cleanExpired() {
        // Only blocks and freezes expire. Ignored chunks are left as they are.
        blockedChunks.entrySet().removeIf(e -> e.getValue().isExpired());
        frozenChunks.entrySet().removeIf(e -> e.getValue().isExpired());
    }
}

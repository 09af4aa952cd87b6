/*
 * Records a block on a chunk key with an expiry in epoch milliseconds, where -1 marks a permanent
 * block, plus a flag for blocks created through the suspicious path. The factory methods compute
 * the expiry from the current time, and the expiry checks read the clock again on each call.
 */
package dev.dorrano.redstone.model;

public final class BlockedChunk {

    private final ChunkKey key;
    private final long expiresAt;
    private final boolean fromSuspicious;

    public BlockedChunk(ChunkKey key, long expiresAt, boolean fromSuspicious) {
        this.key = key;
        this.expiresAt = expiresAt;
        this.fromSuspicious = fromSuspicious;
    }

    public static BlockedChunk permanent(ChunkKey key) {
        return new BlockedChunk(key, -1L, false);
    }

    public static BlockedChunk temporary(ChunkKey key, long durationSeconds) {
        // For example, 60 seconds at a current time of 1,000,000 ms gives an expiry of 1,060,000.
        return new BlockedChunk(key, System.currentTimeMillis() + durationSeconds * 1000L, false);
    }

    public static BlockedChunk suspiciousBlock(ChunkKey key, long durationSeconds) {
        return new BlockedChunk(key, System.currentTimeMillis() + durationSeconds * 1000L, true);
    }

    public ChunkKey getKey() { return key; }
    public boolean isPermanent() { return expiresAt == -1L; }
    public boolean isFromSuspicious() { return fromSuspicious; }

    public boolean isExpired() {
        // A timed block expires only strictly after expiresAt.
        return expiresAt != -1L && System.currentTimeMillis() > expiresAt;
    }

    public long getRemainingSeconds() {
        if (isPermanent()) return -1;
        // Integer division rounds down and the result is clamped at 0, so 1,500 ms left reads as
        // 1.
        return Math.max(0L, (expiresAt - System.currentTimeMillis()) / 1000L);
    }

    public long getExpiresAt() { return expiresAt; }
}

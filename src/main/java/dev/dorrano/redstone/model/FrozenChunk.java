/*
 * Holds a chunk key whose expiry is fixed at construction as the current time plus the given
 * seconds; the expiry check and the remaining time read the clock on each call.
 */
package dev.dorrano.redstone.model;

public final class FrozenChunk {

    private final ChunkKey key;
    private final long expiresAt;

    public FrozenChunk(ChunkKey key, long durationSeconds) {
        this.key = key;
        this.expiresAt = System.currentTimeMillis() + durationSeconds * 1000L;
    }

    public ChunkKey getKey() { return key; }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }

    public long getRemainingSeconds() {
        return Math.max(0L, (expiresAt - System.currentTimeMillis()) / 1000L);
    }
    public long getExpiresAt() { return expiresAt; }
}

/*
 * Wraps a chunk key with no expiry or other state.
 */
package dev.dorrano.redstone.model;

public final class IgnoredChunk {

    private final ChunkKey key;

    public IgnoredChunk(ChunkKey key) {
        this.key = key;
    }

    public ChunkKey getKey() { return key; }
}

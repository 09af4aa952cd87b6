package dev.dorrano.redstone.model;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;

/**
 * Equality and hash use worldId and coordinates only, never worldName. A key built from a name
 * therefore does not equal one built by of(Chunk) for the same world, because one id is the name
 * and the other the UUID string.
 */
public final class ChunkKey {

    private final String worldId;    // UUID.toString(), or the world name for name-built keys
    private final String worldName;  // nome humano (exibição, compatibilidade)
    private final int x;
    private final int z;

    /**
     * Convenience constructor using the world name as both id and display name.
     */
    public ChunkKey(String world, int x, int z) {
        this(world, world, x, z);
    }

    private ChunkKey(String worldId, String worldName, int x, int z) {
        this.worldId = worldId;
        this.worldName = worldName;
        this.x = x;
        this.z = z;
    }

    public static ChunkKey of(Chunk chunk) {
        World world = chunk.getWorld();
        return new ChunkKey(world.getUID().toString(), world.getName(), chunk.getX(), chunk.getZ());
    }

    /** Display name of the world. */
    public String getWorld() { return worldName; }

    /** World UUID as string, or the world name for name-built keys. */
    public String getWorldId() { return worldId; }

    public int getX() { return x; }
    public int getZ() { return z; }

    /**
     * Resolves the Bukkit {@link World} by UUID, falling back to name when
     * the id is not a UUID or no world has that UUID.
     */
    public World resolveWorld() {
        try {
            // UUID.fromString throws IllegalArgumentException for a non-UUID id, which is what
            // sends name-built keys to the name lookup.
            World byUid = Bukkit.getWorld(UUID.fromString(worldId));
            if (byUid != null) return byUid;
        } catch (IllegalArgumentException ignored) {
            // not a UUID — fall through to name lookup
        }
        return Bukkit.getWorld(worldName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChunkKey other)) return false;
        return x == other.x && z == other.z && worldId.equals(other.worldId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldId, x, z);
    }

    @Override
    public String toString() {
        // Prints the display name, so keys that are not equal can print the same text.
        return worldName + ":[" + x + "," + z + "]";
    }
}

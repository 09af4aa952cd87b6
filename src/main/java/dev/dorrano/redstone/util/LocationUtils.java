package dev.dorrano.redstone.util;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public final class LocationUtils {

    private LocationUtils() {}

    /**
     * Finds a place in the chunk where a player can stand: a solid block under the feet, and free
     * blocks that are neither lava nor water at the feet and head. Each column is scanned from the
     * top down. Returns null when the chunk has no such place.
     */
    public static Location findSafeLocation(Chunk chunk) {
        World world = chunk.getWorld();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = world.getMaxHeight() - 2; y > world.getMinHeight(); y--) {
                    if (chunk.getBlock(x, y - 1, z).getType().isSolid()
                            && isFree(chunk.getBlock(x, y, z).getType())
                            && isFree(chunk.getBlock(x, y + 1, z).getType())) {
                        return new Location(world, (chunk.getX() << 4) + x + 0.5, y, (chunk.getZ() << 4) + z + 0.5);
                    }
                }
            }
        }
        return null;
    }

    private static boolean isFree(Material type) {
        return !type.isSolid() && type != Material.LAVA && type != Material.WATER;
    }
}

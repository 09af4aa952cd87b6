// Stand-in for Paper's Chunk: a 16x16 column of a World, read through the world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    /** x and z are 0 to 15 inside the chunk, y is the world height. */
    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt((this.x << 4) + x, y, (this.z << 4) + z);
    }

    public Entity[] getEntities() {
        return world.getEntities().stream().filter(e -> {
            Chunk chunk = e.getLocation().getChunk();
            return chunk.getX() == x && chunk.getZ() == z;
        }).toArray(Entity[]::new);
    }
}

// Stand-in for Paper's BlockPistonExtendEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPistonExtendEvent extends BlockPistonEvent {

    /**
     * Bukkit's event also carries the moved blocks and the direction, which this one lacks.
     */
    public BlockPistonExtendEvent(Block block) { super(block); }
}

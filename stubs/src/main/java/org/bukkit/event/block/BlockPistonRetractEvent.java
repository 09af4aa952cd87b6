// Stand-in for Paper's BlockPistonRetractEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockPistonRetractEvent extends BlockPistonEvent {

    /**
     * Bukkit's event also carries the moved blocks and the direction, which this one lacks.
     */
    public BlockPistonRetractEvent(Block block) { super(block); }
}

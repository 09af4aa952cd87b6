// Stand-in for Paper's BlockPistonEvent: a piston about to move, which a handler may cancel.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public abstract class BlockPistonEvent extends Event implements Cancellable {

    private final Block block;
    private boolean cancelled;

    protected BlockPistonEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

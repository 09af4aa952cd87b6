/*
 * Applies chunk restrictions and a per-chunk rate limit to piston movement. Extend and retract
 * events both go through `handlePiston`. It cancels the event when
 * `RedstoneManager.shouldCancelRedstone` is true for the piston's chunk. Otherwise, unless the
 * chunk is ignored, it records the movement with `ChunkLimitManager` and cancels when
 * `recordPiston` returns `true`.
 */
package dev.dorrano.redstone.listener;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.model.ChunkKey;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

public final class PistonListener implements Listener {

    private final ConfigManager config;
    private final RedstoneManager redstoneManager;
    private final ChunkLimitManager chunkLimitManager;

    public PistonListener(ConfigManager config, RedstoneManager redstoneManager, ChunkLimitManager chunkLimitManager) {
        this.config = config;
        this.redstoneManager = redstoneManager;
        this.chunkLimitManager = chunkLimitManager;
    }

    /**
     * `ignoreCancelled` keeps movements already cancelled by other plugins from being recorded
     * against the chunk's limit.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        handlePiston(event.getBlock(), event);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        handlePiston(event.getBlock(), event);
    }

    private void handlePiston(Block pistonBlock, Cancellable event) {
        // The key is the chunk of the piston block itself, whatever chunks the moved blocks are
        // in.
        ChunkKey key = ChunkKey.of(pistonBlock.getChunk());
        config.debug("PistonEvent in " + key);

        // The restriction is checked before the ignore check, so a chunk that is both restricted
        // and ignored still has its pistons cancelled.
        if (redstoneManager.shouldCancelRedstone(key)) {
            config.debug("Piston cancelled (restriction) in " + key);
            event.setCancelled(true);
            return;
        }
        // A whitelisted chunk is not counted or limited either.
        if (redstoneManager.isChunkIgnored(key)) return;

        // Reached only for non-ignored chunks that passed the restriction check, so movements
        // cancelled above never add to the recorded count.
        if (chunkLimitManager.recordPiston(key)) {
            config.debug("Piston cancelled (rate limit) in " + key);
            event.setCancelled(true);
        }
    }
}

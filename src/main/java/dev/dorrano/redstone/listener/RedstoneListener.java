/*
 * Suppresses redstone current changes in restricted or over-limit chunks. `BlockRedstoneEvent`
 * cannot be cancelled, so `onRedstoneChange` undoes a change by setting the new current back to
 * the old one. It does this first when `RedstoneManager.shouldCancelRedstone` holds for the chunk,
 * and otherwise, for chunks that are not ignored, when `ChunkLimitManager.recordSignalUpdate`
 * returns `true`. Each suppressed change calls `notifyNearbyPlayer`, which picks a message from
 * the chunk's state.
 */
package dev.dorrano.redstone.listener;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.util.ChatUtils;

import org.bukkit.Chunk;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public final class RedstoneListener implements Listener {

    private final ConfigManager config;
    private final RedstoneManager redstoneManager;
    private final ChunkLimitManager chunkLimitManager;

    public RedstoneListener(ConfigManager config, RedstoneManager redstoneManager, ChunkLimitManager chunkLimitManager) {
        this.config = config;
        this.redstoneManager = redstoneManager;
        this.chunkLimitManager = chunkLimitManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRedstoneChange(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        ChunkKey key = ChunkKey.of(block.getChunk());

        config.debug("RedstoneEvent in " + key + " old=" + event.getOldCurrent() + " new=" + event.getNewCurrent());

        if (redstoneManager.shouldCancelRedstone(key)) {
            config.debug("Redstone cancelled (restriction) in " + key);
            notifyNearbyPlayer(block, key);
            // Copying the old current keeps the block's power level unchanged; for example, a 0 →
            // 15 change stays at 0.
            event.setNewCurrent(event.getOldCurrent());
            return;
        }
        // A whitelisted chunk is not counted or limited either.
        if (redstoneManager.isChunkIgnored(key)) return;

        // Counting happens only after the restriction check, so changes reverted above do not add
        // to the signal count.
        if (chunkLimitManager.recordSignalUpdate(key)) {
            config.debug("Redstone cancelled (rate limit) in " + key);
            notifyNearbyPlayer(block, key);
            event.setNewCurrent(event.getOldCurrent());
        }
    }

    /**
     * Checks blocked before frozen, so a chunk in both states gets the blocked message. When only
     * the global disable applies, or no state matches, `message` stays `null` and nobody is told.
     * This runs on every suppressed change, so a player in the chunk can receive the message
     * repeatedly.
     */
    private void notifyNearbyPlayer(Block block, ChunkKey key) {
        String message = null;

        if (redstoneManager.isChunkBlocked(key)) {
            message = config.msg("chunk-blocked-player");
        } else if (redstoneManager.isChunkFrozen(key)) {
            message = config.msg("chunk-freeze-player");
        } else if (redstoneManager.isGlobalDisabled()) {
            return; // no player notice for global disable
        }

        if (message == null) return;

        // Players come from the block's world, so matching chunk X and Z is enough to place them
        // in the same chunk. Bypass holders are skipped without ending the loop, and it stops
        // after the first player who receives the message.
        for (Player p : block.getWorld().getPlayers()) {
            Chunk pChunk = p.getLocation().getChunk();
            if (pChunk.getX() == key.getX() && pChunk.getZ() == key.getZ()) {
                if (!p.hasPermission("redstonelag.bypass")) {
                    ChatUtils.send(p, message);
                    break;
                }
            }
        }
    }
}

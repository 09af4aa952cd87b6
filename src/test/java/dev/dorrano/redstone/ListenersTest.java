/*
 * Drives the redstone, piston and entity listeners through world events and checks whether each
 * event went through or was held. A held redstone change keeps its old current, while a held
 * piston or spawn is cancelled. A warning goes to one non-bypass player in the chunk.
 */
package dev.dorrano.redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.listener.PistonListener;
import dev.dorrano.redstone.listener.RedstoneListener;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.ChunkKey;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.junit.jupiter.api.Test;

/** The world's redstone, piston and spawn events, as the listeners answer them. */
class ListenersTest extends ServerTest {

    @Test
    void redstoneKeepsItsOldCurrentInABlockedOrFrozenChunkAndOnePlayerThereIsTold() throws Exception {
        enable("suspicious-detection.enabled", true, "suspicious-detection.updates-threshold", 1,
                "signal-limit.enabled", true, "signal-limit.max-updates-per-second", 2);
        // op holds redstonelag.bypass and is never told; alex and bob share chunk [0,0] with op,
        // while carl stands alone in [2,0].
        run("player op 5 65 5 redstonelag.bypass", "player alex 6 65 6", "player bob 7 65 7", "player carl 40 65 5");
        flag(0);
        run("ras block 1");
        // Only alex gets the blocked warning although bob is in the same chunk, and the change
        // from 4 to 9 keeps 4.
        assertEquals(List.of("[alex] [RedstoneAntiLag] Redstone is blocked in this chunk.", "redstone current 4"),
                run("redstone 1 64 1 4 9"));

        String frozen = "[carl] [RedstoneAntiLag] Redstone in this chunk is frozen: too many signal updates.";
        // With a limit of 2 per second, all three signals in [2,0] pass. The 10-second freeze at a
        // rate of 3 is applied on the next tick, and only after that are changes held at 0.
        assertEquals(List.of("redstone current 15", "redstone current 15", "redstone current 15",
                "[INFO] [RedstoneDorraNo] [RedstoneDorraNo] Chunk world:[2,0] frozen for 10s (signal rate=3/s)",
                frozen, "redstone current 0", frozen, "redstone current 0"),
                run("redstone 33 64 1 0 15", "redstone 33 64 1 0 15", "tick 1", "redstone 33 64 1 0 15", "tick 1",
                        "redstone 33 64 1 0 15", "redstone 33 64 1 0 15"));
    }

    @Test
    void aWhitelistedChunkIsNeitherRateLimitedNorFrozen() throws Exception {
        // Managers are built by hand so the listener methods can be called with events directly
        // and their results read back.
        ConfigManager config = config("signal-limit.enabled", true, "signal-limit.max-updates-per-second", 1,
                "piston-limit.enabled", true, "piston-limit.max-per-chunk", 1);
        RedstoneDorraNo main = (RedstoneDorraNo) plugin;
        RedstoneManager redstone = new RedstoneManager(config);
        ChunkLimitManager limits = new ChunkLimitManager(main, config, redstone,
                new SuspiciousManager(main, config, redstone));
        limits.start();
        RedstoneListener redstoneListener = new RedstoneListener(config, redstone, limits);
        PistonListener pistonListener = new PistonListener(config, redstone, limits);
        Block block = Bukkit.getWorld("world").getBlockAt(1, 64, 1);
        ChunkKey key = ChunkKey.of(block.getChunk());
        // Ignoring the chunk exempts it: three signals and three extends pass against limits of 1,
        // and no freeze follows the ticks.
        redstone.ignoreChunk(key);
        for (int i = 0; i < 3; i++) {
            BlockRedstoneEvent signal = new BlockRedstoneEvent(block, 0, 15);
            redstoneListener.onRedstoneChange(signal);
            assertEquals(15, signal.getNewCurrent());
            BlockPistonExtendEvent piston = new BlockPistonExtendEvent(block);
            pistonListener.onPistonExtend(piston);
            assertFalse(piston.isCancelled());
            run("tick 1");
        }
        assertFalse(redstone.isChunkFrozen(key));
    }

    @Test
    void pistonsAreCancelledInRestrictedChunksAndPastTheLimitEachSecond() throws Exception {
        enable("piston-limit.enabled", true, "piston-limit.max-per-chunk", 2);
        // With two moves allowed per chunk per second, the third move at 1 64 1 is cancelled,
        // while chunk [1,0] is counted separately. After 20 ticks the count starts again.
        assertEquals(List.of("piston extend done", "piston retract done", "piston extend cancelled",
                "piston extend done", "piston extend done"),
                run("piston 1 64 1 extend", "piston 1 64 1 retract", "piston 1 64 1 extend",
                        "piston 17 64 1 extend", "tick 20", "piston 1 64 1 extend"));
        // Globally disabled redstone also cancels pistons, here in a chunk not used before.
        run("ras toggle");
        assertEquals(List.of("piston retract cancelled"), run("piston 40 64 40 retract"));
    }

    @Test
    void armorStandsAndMinecartsPastTheirMaxAreCancelled() throws Exception {
        // A maximum of -1 leaves minecarts unlimited, so both spawns below are added.
        enable("entity-limits.enabled", true, "entity-limits.max-armor-stands", 1, "entity-limits.max-minecarts", -1);
        run("player op 2 64 2 redstonelag.bypass", "player alex 5 64 5", "player bob 6 64 6");
        // The second armor stand in [0,0] is refused as 2 against a maximum of 1, so the count
        // includes the one being spawned. Alex alone is told, and the stand in [1,0] is counted
        // apart.
        assertEquals(List.of("spawn ARMOR_STAND added", "[alex] [RedstoneAntiLag] Too many armor stands in this chunk (2/1).",
                "spawn ARMOR_STAND cancelled", "spawn ARMOR_STAND added", "spawn MINECART added", "spawn MINECART added"),
                run("spawn ARMOR_STAND 1 64 1", "spawn ARMOR_STAND 2 64 2", "spawn ARMOR_STAND 17 64 1",
                        "spawn MINECART 1 64 1", "spawn MINECART 1 64 1"));
    }
}

/*
 * Checks the rules the managers apply, using RedstoneManager and SuspiciousManager built by hand
 * over the enabled plug-in's config. It also covers ChunkKey equality and message lookup.
 */
package dev.dorrano.redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.BlockedChunk;
import dev.dorrano.redstone.model.ChunkKey;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, on managers built over the enabled plug-in's config. */
class RulesTest extends ServerTest {

    /**
     * Built from the world name rather than from a live chunk.
     */
    static final ChunkKey KEY = new ChunkKey("world", 3, 4);

    @Test
    void shouldCancelRedstoneTakesIgnoredThenBlockedThenFrozenThenGlobalAndDropsWhatExpired() throws Exception {
        RedstoneManager redstone = new RedstoneManager(config());
        redstone.setGlobalRedstoneDisabled(true);
        redstone.blockChunk(KEY);
        redstone.freezeChunk(KEY, 60);
        redstone.ignoreChunk(KEY);
        // An ignored chunk is never cancelled, even when it is blocked, frozen and globally
        // disabled.
        assertFalse(redstone.shouldCancelRedstone(KEY));

        redstone.unignoreChunk(KEY);
        redstone.setGlobalRedstoneDisabled(false);
        // The zero-length block has expired after the short sleep. The check still cancels because
        // the 60-second freeze holds, and isChunkBlocked then shows the expired block was dropped.
        redstone.blockChunkTemporarily(KEY, 0);
        Thread.sleep(5);
        assertTrue(redstone.shouldCancelRedstone(KEY));
        assertFalse(redstone.isChunkBlocked(KEY));

        redstone.freezeChunk(KEY, 0);
        Thread.sleep(5);
        // Once the freeze also lapses nothing holds the chunk, until the global flag is set.
        assertFalse(redstone.shouldCancelRedstone(KEY));
        redstone.setGlobalRedstoneDisabled(true);
        assertTrue(redstone.shouldCancelRedstone(KEY));
    }

    @Test
    void ignoreAndBlockDurationsTakeMinusOneAsPermanentAndNonPositiveAsTheDefault() throws Exception {
        ConfigManager config = config("suspicious-detection.enabled", true,
                "suspicious-detection.default-ignore-duration", 100, "suspicious-detection.default-block-duration", 50);
        RedstoneManager redstone = new RedstoneManager(config);
        SuspiciousManager suspicious = new SuspiciousManager((RedstoneDorraNo) plugin, config, redstone);
        // Reporting 200 updates in each of eight chunks flags them as entries #1 to #8, in that
        // order.
        for (int x = 1; x <= 8; x++) suspicious.reportActivity(new ChunkKey("world", x, 0), 200, 0);
        long now = System.currentTimeMillis();

        // -1 stays -1 as permanent, 0 and -5 fall back to the 100-second default, and 30 is used
        // as given; each is measured from now to within half a second.
        assertEquals(-1L, suspicious.ignoreEntry(1, -1).getIgnoredUntil());
        assertEquals(now + 100_000, suspicious.ignoreEntry(2, 0).getIgnoredUntil(), 500);
        assertEquals(now + 100_000, suspicious.ignoreEntry(3, -5).getIgnoredUntil(), 500);
        assertEquals(now + 30_000, suspicious.ignoreEntry(4, 30).getIgnoredUntil(), 500);
        // An entry that is already ignored cannot be ignored again and yields null.
        assertNull(suspicious.ignoreEntry(4, 30));

        long[] overrides = {-1, 0, -5, 30};
        // Blocks follow the same rule with the 50-second default, and the expiry is read from the
        // redstone manager's record of the chunk.
        long[] expected = {-1, now + 50_000, now + 50_000, now + 30_000};
        for (int i = 0; i < 4; i++) {
            suspicious.blockEntry(5 + i, overrides[i]);
            BlockedChunk block = redstone.getBlockedChunk(new ChunkKey("world", 5 + i, 0));
            assertEquals(expected[i], block.getExpiresAt(), 500);
        }
    }

    @Test
    void chunkKeysAreEqualByWorldIdAndCoordinates() throws Exception {
        enable();
        World world = Bukkit.getWorld("world");
        // Keys from the same live chunk are equal and have equal hashes. A key built from the name
        // "world" at the same coordinates is not equal to them, yet both resolve to the same
        // World.
        ChunkKey live = ChunkKey.of(world.getChunkAt(3, 4));
        assertEquals(live, ChunkKey.of(world.getChunkAt(3, 4)));
        assertEquals(live.hashCode(), ChunkKey.of(world.getChunkAt(3, 4)).hashCode());
        assertEquals(KEY, new ChunkKey("world", 3, 4));
        assertNotEquals(live, KEY);
        assertNotEquals(live, ChunkKey.of(world.getChunkAt(4, 3)));
        assertSame(world, live.resolveWorld());
        assertSame(world, KEY.resolveWorld());
    }

    @Test
    void msgFillsPlaceholdersAndNamesAMissingKey() throws Exception {
        ConfigManager config = config("prefix", "<P>");
        // The prefix and a space come first, placeholders are filled, and &-codes are left as
        // written.
        assertEquals("<P> &cToo many armor stands in this chunk (51/50).",
                config.msg("armor-stand-limit", "{count}", 51, "{max}", 50));
        // A missing key gives a not-found text that names it, with the prefix from msg and without
        // it from rawMsg.
        assertEquals("<P> &cMessage not found: nope", config.msg("nope"));
        assertEquals("&cMessage not found: nope", config.rawMsg("nope"));
    }
}

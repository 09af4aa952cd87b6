/*
 * Exercises each /ras subcommand end to end. Every test enables the plug-in on a fresh server with
 * a written config.yml, types console or player lines through run() and compares what was printed.
 * flag() makes chunks [x,0] suspicious one per second, so entries get ids in the order the chunks
 * are passed. Ids keep counting across blocks and ignores within one server, and several
 * assertions depend on that.
 */
package dev.dorrano.redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The /ras jobs, typed by the console or a player on the stand-in server. */
class CommandsTest extends ServerTest {

    /**
     * The invalid-args message, printed both for a bare /ras and for an unknown subcommand.
     */
    static final String USAGE = "[RedstoneAntiLag] Usage: /ras <reload|status|toggle|suspicious|tp|block|ignore|unblock|unignore> [id] [duration]";
    static final String SUSPICIOUS = "suspicious-detection.enabled";
    static final String THRESHOLD = "suspicious-detection.updates-threshold";

    @Test
    void enableWritesTheDefaultConfigAndRasAnswers() throws Exception {
        // start() rather than enable(): no config is written first, so the file on disk must be
        // the one the plug-in saves from its bundled resource, byte for byte.
        start();
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(plugins.resolve("RedstoneDorraNo/config.yml")));
        assertEquals(List.of(USAGE), run("ras"));
    }

    @Test
    void toggleHoldsRedstoneEverywhereAndBroadcastsOnlyWhenConfigured() throws Exception {
        enable();
        run("player alex 5 65 5 redstonelag.toggle");
        // The reply goes to alex and the broadcast to alex and the console. Redstone changes keep
        // their old current, 0 stays 0 and 3 stays 3, even at -500 10 900, so the hold covers the
        // whole server.
        assertEquals(List.of("[alex] [RedstoneAntiLag] Redstone is now disabled on the whole server.",
                "[alex] [Redstone] Redstone has been disabled on this server.",
                "[Redstone] Redstone has been disabled on this server.",
                "redstone current 0", "redstone current 3"),
                run("as alex ras toggle", "redstone 1 64 1 0 15", "redstone -500 10 900 3 0"));

        // Enabling again builds a new server, so redstone starts enabled and this toggle disables
        // it; with broadcasting off, only the sender's reply is printed.
        enable("global-redstone.broadcast-on-toggle", false);
        run("player alex 5 65 5 redstonelag.toggle");
        assertEquals(List.of("[alex] [RedstoneAntiLag] Redstone is now disabled on the whole server."), run("as alex ras toggle"));
        assertEquals(List.of("[alex] [RedstoneAntiLag] Redstone is now enabled on the whole server.", "redstone current 15"),
                run("as alex ras toggle", "redstone 1 64 1 0 15"));
    }

    @Test
    void statusReportsThePlayersChunk() throws Exception {
        enable("piston-limit.enabled", true, "signal-limit.enabled", true);
        // Chunk [0,0] gets pistons at the lowest and highest layers, one sticky piston, one armor
        // stand and one minecart. The piston at x 17 and the minecart at 20,20 lie in other chunks
        // and must not count, which gives 2 pistons, 1 sticky and 1 of each entity.
        run("player alex 5 65 5", "setblock 1 -64 1 PISTON", "setblock 2 319 2 PISTON", "setblock 3 64 3 STICKY_PISTON",
                "setblock 17 64 1 PISTON", "spawn ARMOR_STAND 4 64 4", "spawn MINECART 6 64 6", "spawn MINECART 20 64 20",
                "piston 1 64 1 extend", "redstone 7 64 7 0 15", "redstone 7 64 7 15 0");
        // Only one of the two changes at 7 64 7 shows in the signal count, and the single extend
        // shows as 1 of the limit 20.
        assertEquals(List.of("[alex] ===== Server =====", "[alex] TPS: 20.0", "[alex] Global redstone: enabled",
                "[alex] TPS auto-disable: inactive", "[alex] ===== This chunk =====", "[alex] Chunk: world [0,0]",
                "[alex] State: normal", "[alex] Pistons this second: 1/20", "[alex] Signal updates this second: 1/100",
                "[alex] Armor stands: 1/-", "[alex] Minecarts: 1/-", "[alex] Piston blocks: 2",
                "[alex] Sticky piston blocks: 1", "[alex] =============================="), run("as alex ras status"));

        enable("status.enabled", false);
        // With status turned off, a plain player is refused while redstonelag.admin still gets the
        // full report.
        run("player alex 5 65 5", "player root 5 65 5 redstonelag.admin");
        assertEquals(List.of("[alex] [RedstoneAntiLag] /ras status is disabled."), run("as alex ras status"));
        assertEquals("[root] ===== Server =====", run("as root ras status").get(0));
    }

    @Test
    void reloadAppliesTheEditedFileAndTakesTheGlobalFlagFromIt() throws Exception {
        enable();
        // The console disables redstone, yet after the reload current flows again because the
        // global flag is read back from the file. The new piston maximum of 0 cancels the very
        // first extend.
        run("ras toggle");
        writeConfig("piston-limit.enabled", true, "piston-limit.max-per-chunk", 0);
        assertEquals(List.of("[RedstoneAntiLag] Reloading the configuration...",
                "[INFO] [RedstoneDorraNo] Configuration reloaded by CONSOLE", "[RedstoneAntiLag] Configuration reloaded.",
                "redstone current 15", "piston extend cancelled"),
                run("ras reload", "redstone 1 64 1 0 15", "piston 1 64 1 extend"));
    }

    @Test
    void suspiciousListsPendingEntriesInIdOrder() throws Exception {
        enable(SUSPICIOUS, true, THRESHOLD, 1);
        run("player alex 5 65 5 redstonelag.suspicious.list");
        assertEquals(List.of("===== Suspicious Chunks =====", "No suspicious chunks.", "=============================="),
                run("ras suspicious"));
        // Chunks [0,0] and [1,0] become #1 and #2; "SUS" and "detections" reach the same list
        // through case-insensitive alias matching.
        flag(0, 1);
        assertLinesMatch(List.of("===== Suspicious Chunks =====",
                "#1 \\| World: world \\| Chunk: \\[0,0\\] \\| Updates/s: 1 \\| Detected: [-0-9: ]+ \\[/ras tp 1\\] \\[/ras block 1\\] \\[/ras ignore 1\\]",
                "#2 \\| World: world \\| Chunk: \\[1,0\\] \\| .* \\[/ras ignore 2\\]", "=============================="),
                run("ras SUS"));
        // A player's list shows short [TP] [BLOCK] [IGNORE] labels where the console sees the full
        // commands.
        assertLinesMatch(List.of("\\[alex\\] ===== Suspicious Chunks =====",
                "\\[alex\\] #1 \\| .* \\[TP\\] \\[BLOCK\\] \\[IGNORE\\]", "\\[alex\\] #2 .*", "\\[alex\\] ====.*"),
                run("as alex ras detections"));
    }

    @Test
    void tpLandsOnASafeSpotInTheEntrysChunk() throws Exception {
        enable(SUSPICIOUS, true, THRESHOLD, 1);
        run("player alex 5 65 5 redstonelag.suspicious.teleport");
        flag(0, 1);
        // Chunk [1,0] spans x 16 to 31. Column 16,0 has lava at the feet and column 16,1 has water
        // at head height, so the scan moves on to column 20,5 and stands on its stone at y 71, in
        // the block's centre.
        run("setblock 16 64 0 STONE", "setblock 16 65 0 LAVA", "setblock 16 70 1 STONE", "setblock 16 72 1 WATER",
                "setblock 20 70 5 STONE");
        // The teleport happens on the next tick, so "tick 1" prints the arrival or the
        // no-safe-place reply. Chunk [0,0] has no solid block, and id 7 was never issued.
        assertEquals(List.of("[alex] [RedstoneAntiLag] Teleporting to chunk [1,0]...", "[alex] teleported to world 20.5 71.0 5.5"),
                run("as alex ras tp 2", "tick 1"));
        assertEquals(List.of("[alex] [RedstoneAntiLag] Teleporting to chunk [0,0]...",
                "[alex] [RedstoneAntiLag] No safe place to stand in chunk [0,0].",
                "[alex] [RedstoneAntiLag] No suspicious entry #7."), run("as alex ras tp 1", "tick 1", "as alex ras tp 7"));
    }

    @Test
    void blockHoldsTheChunksRedstone() throws Exception {
        enable(SUSPICIOUS, true, THRESHOLD, 1);
        flag(0, 1, 2);
        // No duration means 3600 seconds, 30 is taken as given and -1 means permanent. Chunks
        // [0,0], [1,0] and [2,0] then keep current 0, while [3,0], never flagged, passes 15.
        assertEquals(List.of("[RedstoneAntiLag] Redstone blocked in suspicious chunk #1 for 3600s.",
                "[RedstoneAntiLag] Redstone blocked in suspicious chunk #2 for 30s.",
                "[RedstoneAntiLag] Redstone blocked in suspicious chunk #3 for permanent.",
                "redstone current 0", "redstone current 0", "redstone current 0", "redstone current 15"),
                run("ras block 1", "ras block 2 30", "ras block 3 -1",
                        "redstone 0 64 0 0 15", "redstone 16 64 0 0 15", "redstone 32 64 0 0 15", "redstone 48 64 0 0 15"));
    }

    @Test
    void ignoreStopsFlaggingTheChunkWhileIgnored() throws Exception {
        enable(SUSPICIOUS, true, THRESHOLD, 1);
        flag(0, 1, 2);
        assertEquals(List.of("[RedstoneAntiLag] Suspicious chunk #1 ignored for 7200s.",
                "[RedstoneAntiLag] Suspicious chunk #2 ignored for 30s.",
                "[RedstoneAntiLag] Suspicious chunk #3 ignored for permanent."),
                run("ras ignore 1", "ras ignore 2 30", "ras ignore 3 -1"));
        // Ignored chunks raise no new entry and are not listed, so only chunk [3,0] appears, as #4
        // because ids keep counting.
        flag(0, 1, 2, 3);
        assertLinesMatch(List.of("=====.*", "#4 \\| World: world \\| Chunk: \\[3,0\\] .*", "=====.*"), run("ras suspicious"));
    }

    @Test
    void unblockAndUnignoreActOnThePlayersChunk() throws Exception {
        enable(SUSPICIOUS, true, THRESHOLD, 1);
        run("player alex 5 65 5 redstonelag.suspicious.unblock redstonelag.suspicious.unignore");
        flag(0);
        // Unblock and unignore take no id: alex stands in chunk [0,0], so that chunk is released,
        // and a second call reports there is nothing to release.
        run("ras block 1");
        assertEquals(List.of("[alex] [RedstoneAntiLag] Redstone unblocked in chunk [0,0].",
                "[alex] [RedstoneAntiLag] Chunk [0,0] is not blocked.", "redstone current 15"),
                run("as alex ras unblock", "as alex ras unblock", "redstone 1 64 1 0 15"));
        flag(0);
        run("ras ignore 2");
        assertEquals(List.of("[alex] [RedstoneAntiLag] Chunk [0,0] is no longer ignored.",
                "[alex] This chunk has no suspicious-ignore active."), run("as alex ras unignore", "as alex ras unignore"));
        flag(0);
        // Once unignored, the chunk is flagged again, as #3 after #1 and #2.
        assertEquals("#3 ", run("ras suspicious").get(1).substring(0, 3));
    }

    @Test
    void dispatcherRefusesUnknownUnpermittedAndConsoleOnlyCases() throws Exception {
        enable();
        run("player alex 5 65 5");
        // Alex lacks redstonelag.toggle, so the upper-case name is matched but refused. "teleport"
        // is an alias of tp and, like unignore, is refused to the console as player-only.
        assertEquals(List.of(USAGE, USAGE, "[alex] [RedstoneAntiLag] You do not have permission to do that.",
                "[RedstoneAntiLag] Only a player can use this command.", "[RedstoneAntiLag] Only a player can use this command."),
                run("ras", "ras nonsense", "as alex ras TOGGLE", "ras teleport 1", "ras unignore"));
    }
}

/*
 * Tests the work driven by server ticks, with "tps" lines setting the reported TPS and "tick"
 * lines advancing time. The TPS monitor turns redstone off when TPS falls and back on when it
 * recovers. Suspicious detection records busy chunks and tells holders of the list permission
 * either at once or in a periodic summary.
 */
package dev.dorrano.redstone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The TPS monitor and suspicious detection, run by server ticks. */
class MonitorsTest extends ServerTest {

    static final String LIST = "redstonelag.suspicious.list";

    @Test
    void lowTpsDisablesRedstoneUntilItRecovers() throws Exception {
        enable("tps-auto-disable.enabled", true, "tps-auto-disable.check-interval", 20, "tps-auto-disable.broadcast", false);
        run("player root 5 65 5 redstonelag.admin", "player alex 6 65 6");
        // With a 20-tick check interval nothing happens after 19 ticks. The 20th tick reads 14.9,
        // logs it and tells the admin root but not alex, since broadcast is off; only then does
        // redstone read 0.
        assertEquals(List.of("redstone current 15", "[WARNING] [RedstoneDorraNo] TPS dropped to 14.9 - auto-disabling redstone.",
                "[root] [RedstoneAntiLag] TPS dropped to 14.9: redstone is disabled.", "redstone current 0"),
                run("tps 14.9", "tick 19", "redstone 1 64 1 0 15", "tick 1", "redstone 1 64 1 0 15"));
        // 17.9 does not re-enable redstone but 18 does, so recovery needs a higher TPS than the
        // one that caused the drop.
        assertEquals(List.of("redstone current 0", "[INFO] [RedstoneDorraNo] TPS recovered to 18.0 - re-enabling redstone.",
                "[root] [RedstoneAntiLag] TPS recovered to 18.0: redstone is enabled again.", "redstone current 15"),
                run("tps 17.9", "tick 20", "redstone 1 64 1 0 15", "tps 18", "tick 20", "redstone 1 64 1 0 15"));

        enable("tps-auto-disable.enabled", true, "tps-auto-disable.check-interval", 20);
        run("player alex 6 65 6");
        // With broadcasting on, the drop message reaches alex and the console; the log line before
        // it is skipped.
        assertEquals(List.of("[alex] [Redstone] TPS dropped to 3.0: redstone is disabled until it recovers.",
                "[Redstone] TPS dropped to 3.0: redstone is disabled until it recovers."),
                run("tps 3", "tick 20").subList(1, 3));
    }

    @Test
    void instantModeTellsListHoldersOfOnePendingEntryPerChunk() throws Exception {
        enable("suspicious-detection.enabled", true, "suspicious-detection.notification-mode", "instant",
                "suspicious-detection.updates-threshold", 2, "suspicious-detection.piston-threshold", 2);
        run("player root 5 65 5 " + LIST, "player alex 6 65 6");
        // A single update stays under the threshold of 2 within one second, so nothing is flagged.
        assertEquals(List.of("redstone current 15"), run("redstone 1 64 1 0 15", "tick 20"));
        // Two changes within a second flag [0,0], and two extends flag [1,0] on pistons alone;
        // only root, who holds the list permission, is told.
        assertEquals(List.of("redstone current 15", "redstone current 0",
                "[root] [Redstone] Suspicious chunk in world at [0,0]: 2 updates/s. See /ras suspicious.",
                "[WARNING] [RedstoneDorraNo] Suspicious chunk detected: world:[0,0] | updates/s=2 pistons/s=0",
                "piston extend done", "piston extend done",
                "[root] [Redstone] Suspicious chunk in world at [1,0]: 0 updates/s. See /ras suspicious.",
                "[WARNING] [RedstoneDorraNo] Suspicious chunk detected: world:[1,0] | updates/s=0 pistons/s=2"),
                run("redstone 1 64 1 0 15", "tick 1", "redstone 1 64 1 15 0", "tick 19",
                        "piston 17 64 1 extend", "piston 17 64 1 extend", "tick 20"));
        // Chunk [0,0] already has a pending entry, so passing the threshold again brings no new
        // notice.
        assertEquals(List.of("redstone current 15", "redstone current 0"),
                run("redstone 1 64 1 0 15", "tick 1", "redstone 1 64 1 15 0", "tick 19"));
    }

    @Test
    void intervalModeSendsTheCountAndExpiredEntriesAreAutoIgnored() throws Exception {
        enable("suspicious-detection.enabled", true, "suspicious-detection.updates-threshold", 1,
                "suspicious-detection.notification-interval", 3, "suspicious-detection.auto-expire", 1);
        run("player root 5 65 5 " + LIST);
        flag(0, 1);
        // One summary counting both entries arrives once the interval has passed, instead of a
        // message per chunk.
        assertEquals(List.of("[root] [Redstone] 2 new suspicious chunk(s). See /ras suspicious."), run("tick 20"));
        // Expiry is measured in wall-clock time, so the test waits over a second for the entries
        // to age.
        Thread.sleep(1100);
        assertEquals(List.of("[INFO] [RedstoneDorraNo] Suspicious entry #1 auto-expired for chunk world:[0,0] - auto-ignored for 3600s.",
                "[root] [Redstone] Suspicious entry #1 at [0,0] expired; the chunk is ignored for a while."),
                run("tick 1140").subList(0, 2));
        // The expired entry was turned into a 3600-second ignore, so flagging [0,0] again adds
        // nothing.
        flag(0);
        assertEquals("No suspicious chunks.", run("ras suspicious").get(1));
    }
}

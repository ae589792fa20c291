/*
 * Tests the rules that the Chronos commands enforce: which time arguments are accepted, the
 * 50000-block limit, the refusal of the server console, the header check on saved chunk files, and
 * the seven-day purge. The first four go through a running server, as JobsTest does. The purge
 * test builds a ChunkTimeline directly and needs no player.
 */
package com.evrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrilio.data.BlockChange;
import com.evrilio.data.ChunkTimeline;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends ServerTestBase {

    @Test
    void timeArgumentTakesSecondsMinutesHoursAndDaysOnly() {
        ServerPlayer tim = op("Tim");
        Host.place(level, new BlockPos(0, 64, 0), STONE, tim);
        select(tim, new BlockPos(0, 64, 0), new BlockPos(0, 64, 0));

        // Each unit is accepted, and the single selected block with its one change is reported as
        // 1 block.
        for (String time : List.of("30s", "2m", "1h", "1d")) {
            assertEquals("Restoring the region as it was " + time + " ago (1 blocks)...", run(tim, "/chronos restore " + time).get(0));
        }
        // "0h" has a zero amount, "5x" has an unknown unit and "h" has no number; all three are
        // refused with the same message.
        for (String time : List.of("0h", "5x", "h")) {
            assertEquals(List.of("Invalid time: " + time + ". Use a number and a unit, such as 30s, 10m, 2h or 7d."),
                    run(tim, "/chronos restore " + time));
        }
    }

    @Test
    void restoreAndPreviewTakeAtMostFiftyThousandBlocks() {
        ServerPlayer max = op("Max");
        // The box is 100 × 10 × 51 = 51000 blocks, just over the limit. Restore reports this in
        // its last line; preview reports it as its only line.
        select(max, new BlockPos(0, 0, 0), new BlockPos(99, 9, 50));
        assertEquals("Selection too large: 51000 blocks (max 50000)", last(run(max, "/chronos restore 1h")));
        assertEquals(List.of("Area too large: 51000 blocks (max 50000)"), run(max, "/chronos preview 1h"));

        // One layer less gives 100 × 10 × 50 = 50000, exactly the limit, which is accepted.
        // Nothing was placed, so both commands find no changes.
        select(max, new BlockPos(0, 0, 0), new BlockPos(99, 9, 49));
        assertEquals("No changes found in this region since the specified time.", last(run(max, "/chronos restore 1h")));
        assertEquals(List.of("No changes found in this area since the specified time."), run(max, "/chronos preview 1h"));
    }

    @Test
    void theServerConsoleIsRefused() {
        List<String> failures = new ArrayList<>();
        // A source with no player stands for the console. sendFailure is overridden to collect the
        // failure messages instead of printing them.
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null) {
            @Override
            public void sendFailure(Component message) {
                failures.add(message.getString());
            }
        }, "chronos status");
        assertEquals(List.of("This command can only be used by a player."), failures);
    }

    @Test
    void chunkFilesWithAWrongMagicNumberOrVersionAreSkipped() throws Exception {
        ServerPlayer steve = Host.join(server, "Steve");
        Host.place(level, new BlockPos(0, 64, 0), STONE, steve);
        Host.place(level, new BlockPos(16, 64, 0), STONE, steve);
        Host.stop(server);
        // The two placed blocks land in chunks 0, 0 and 1, 0. The first file gets 'X' over its
        // first byte, in its magic number. The second gets 2 written at offset 4, which the test
        // treats as its version byte.
        try (RandomAccessFile magic = new RandomAccessFile(world.resolve("chronos/r.0.0/c.0.0.chronos").toFile(), "rw");
             RandomAccessFile version = new RandomAccessFile(world.resolve("chronos/r.0.0/c.1.0.chronos").toFile(), "rw")) {
            magic.write('X');
            version.seek(4);
            version.write(2);
        }

        startServer();
        // Both files are skipped on load, so no change and no chunk is tracked.
        assertEquals(List.of("Chronos status", "Changes tracked: 0", "Chunks tracked: 0"),
                run(Host.join(server, "Steve"), "/chronos status"));
    }

    @Test
    void purgeDropsChangesOlderThanSevenDays() {
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        // The recent change is 6 days old and is kept; the other is 8 days old and is past the
        // seven-day limit. So the purge drops 1 change, leaves only the recent one and marks the
        // timeline dirty.
        BlockChange recent = new BlockChange(new BlockPos(0, 64, 0), AIR, STONE, now - 6 * day, null);
        ChunkTimeline timeline = new ChunkTimeline(new ChunkPos(0, 0),
                List.of(new BlockChange(new BlockPos(0, 64, 0), STONE, AIR, now - 8 * day, null), recent));

        assertEquals(1, timeline.purgeOldEntries());
        assertEquals(List.of(recent), timeline.getAllChanges());
        assertTrue(timeline.isDirty());
    }
}

/*
 * Each test drives one Chronos command the way a player would: players join through Host, place or
 * break blocks, run commands with run(), and the test checks the chat lines sent back, the blocks
 * in the level and the block updates sent to the player. ServerTestBase starts a server on a new
 * temporary world folder before each test and stops it afterwards. Regions are chosen with
 * select(), which hands out a wand and clicks both corners with it. Commands that need operator
 * rights are run by players made with op().
 */
package com.evrilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrilio.registry.ModRegistry;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * One test a job that Chronos offers, acting as players do.
 */
class JobsTest extends ServerTestBase {
    /**
     * A, B and C sit next to each other along x at y 64 and z 2, so a box from A to C holds 3
     * blocks and a box from A to B holds 2.
     */
    private static final BlockPos A = new BlockPos(0, 64, 2);
    private static final BlockPos B = new BlockPos(1, 64, 2);
    private static final BlockPos C = new BlockPos(2, 64, 2);

    @Test
    void placeAndBreakAreTracked() {
        ServerPlayer steve = Host.join(server, "Steve");
        Host.place(level, A, STONE, steve);
        Host.breakBlock(steve, A);
        Host.place(level, A, AIR, steve);

        // All three calls act on A, and A lies in chunk 0, 0, so one chunk is tracked. Of the
        // three calls, two are expected to count as changes.
        assertEquals(List.of("Chronos status", "Changes tracked: 2", "Chunks tracked: 1"), run(steve, "/chronos status"));
    }

    @Test
    void inspectShowsTheLookedAtBlocksHistoryNewestFirst() {
        ServerPlayer steve = Host.join(server, "Steve");
        Host.place(level, A, DIRT, steve);
        Host.place(level, A, STONE, Host.join(server, "Alex"));
        // C is set directly on the level instead of through Host.place, so no change is recorded
        // for it, and the later inspect at C finds nothing.
        level.setBlock(C, SAND, Block.UPDATE_ALL);

        // Looking at the centre of A makes A the inspected block. Alex's change came last, so it
        // is listed first.
        steve.lookAt(centre(A));
        List<String> lines = run(steve, "/chronos inspect");
        assertEquals("History of 0, 64, 2 (2 changes):", lines.get(0));
        assertTrue(lines.get(1).matches("\\d+s ago: Dirt -> Stone by Alex"), lines.get(1));
        assertTrue(lines.get(2).matches("\\d+s ago: Air -> Dirt by Steve"), lines.get(2));

        steve.lookAt(centre(C));
        assertEquals(List.of("No recorded changes at 2, 64, 2."), run(steve, "/chronos inspect"));
        // Looking toward a point high above, with no block within 5 blocks along the view, gives
        // the no-block message instead of a history.
        steve.lookAt(new Vec3(0.5, 100, 0.5));
        assertEquals(List.of("No block in reach. Look at a block within 5 blocks."), run(steve, "/chronos inspect"));
    }

    @Test
    void theWandSetsBothCorners() {
        ServerPlayer wanda = op("Wanda");
        run(wanda, "/chronos wand");
        // The wand command is expected to put the wand in slot 0, the first free slot of an empty
        // inventory.
        assertSame(ModRegistry.CHRONOS_WAND.get(), wanda.getInventory().getItem(0).getItem());

        // The first corner is set with a plain use and the second with a shifted use. That gives
        // the box x 0 to 2, y 64 to 65 and z -1 to 2, which holds 3 × 2 × 4 = 24 blocks, the count
        // the restore line reports.
        Host.use(wanda, new BlockPos(2, 65, -1));
        wanda.setShiftKeyDown(true);
        Host.use(wanda, A);

        // subList(1, 3) skips the first chat line, which was sent before the two corner messages.
        assertEquals(List.of("First corner set to 2, 65, -1.", "Second corner set to 0, 64, 2."), wanda.chat.subList(1, 3));
        assertEquals("Restoring the region as it was 1h ago (24 blocks)...", run(wanda, "/chronos restore 1h").get(0));
    }

    @Test
    void clearForgetsTheSelection() {
        ServerPlayer clara = op("Clara");
        select(clara, A, C);

        assertEquals(List.of("Selection cleared."), run(clara, "/chronos clear"));
        // After clear, restore asks for a selection again, so both corners have been forgotten.
        assertEquals(List.of("You have no selection. Use the Chronos Wand to select a region first."),
                run(clara, "/chronos restore 1h"));
    }

    @Test
    void theLensPreviewsThirtyMinutesAgoAndClears() {
        ServerPlayer lena = op("Lena");
        run(lena, "/chronos lens");
        // A null position uses the held lens without targeting a block. With no selection, the
        // lens only sends the no-selection message.
        Host.use(lena, null);
        assertEquals("You have no selection. Use the Chronos Wand to select a region first.", last(lena.chat));

        Host.place(level, A, STONE, lena);
        select(lena, A, B);
        Host.use(lena, null);
        // The preview line is second to last because one more line follows it. From A to B, only A
        // has a recorded change, so 1 block is previewed. The one update shows A as Air, its state
        // before the stone was placed.
        assertEquals("Previewing 1 blocks as they were 30 minutes ago.", lena.chat.get(lena.chat.size() - 2));
        assertUpdates(lena, A + " Air");

        // A shifted use clears the preview and sends A's current state, Stone, back to the player.
        // That is why the update list grows to two entries. A second clear finds no preview.
        lena.setShiftKeyDown(true);
        Host.use(lena, null);
        assertEquals("Preview cleared.", last(lena.chat));
        assertUpdates(lena, A + " Air", A + " Stone");
        Host.use(lena, null);
        assertEquals("You have no active preview.", last(lena.chat));

        // The tooltip has 4 lines, beginning with the item name. No line may still start with
        // "chronos.", because Language returns the key itself when no lang file holds it.
        List<String> tooltip = Host.tooltip(lena.getInventory().getItem(0));
        assertEquals(4, tooltip.size());
        assertEquals("Chronos Lens", tooltip.get(0));
        assertTrue(tooltip.stream().noneMatch(line -> line.startsWith("chronos.")), tooltip.toString());
    }

    @Test
    void previewShowsTheOldStatesOnlyToThePlayer() {
        ServerPlayer pia = op("Pia");
        Host.place(level, A, STONE, pia);
        select(pia, A, B);

        assertEquals("Previewing 1 blocks as they were 1h ago.", run(pia, "/chronos preview 1h").get(0));
        assertUpdates(pia, A + " Air");
        // The preview reaches only Pia through block updates; the level itself still holds stone
        // at A.
        assertSame(STONE, level.getBlockState(A));

        assertEquals(List.of("Preview cleared."), run(pia, "/chronos preview clear"));
        assertUpdates(pia, A + " Air", A + " Stone");
        assertEquals(List.of("You have no active preview."), run(pia, "/chronos preview clear"));
    }

    @Test
    void restorePutsBackOwnAndUnattributedChangesOnly() {
        ServerPlayer rex = op("Rex");
        Host.place(level, A, STONE, rex);
        Host.place(level, B, DIRT, null);
        Host.place(level, C, SAND, Host.join(server, "Alex"));

        // A box of C alone holds only Alex's sand, which Rex's restore skips, so nothing is
        // restored and the skipped change is counted.
        select(rex, C, C);
        assertEquals("No changes by you in this region. 1 changes by other players were skipped.",
                last(run(rex, "/chronos restore 1h")));

        // From A to C the box holds 3 blocks. Restore puts back A, changed by Rex, and B, which
        // has no player, so it reports 2 blocks. C keeps Alex's sand.
        select(rex, A, C);
        assertEquals(List.of("Restoring the region as it was 1h ago (3 blocks)...", "Restored 2 blocks.",
                "Use /chronos undo to take it back."), run(rex, "/chronos restore 1h"));
        assertEquals(List.of(AIR, AIR, SAND), List.of(level.getBlockState(A), level.getBlockState(B), level.getBlockState(C)));

        // Without operator rights, no wand is given and no restore runs, even with a wand from the creative tab
        ServerPlayer alex = Host.join(server, "Alex");
        // Without operator rights, both the wand command and the restore are refused, so the slot
        // stays empty and C is still sand.
        run(alex, "/chronos wand");
        assertTrue(alex.getInventory().getItem(0).isEmpty());
        alex.getInventory().add(new ItemStack(ModRegistry.CHRONOS_WAND.get()));
        select(alex, C, C);
        run(alex, "/chronos restore 1h");
        assertSame(SAND, level.getBlockState(C));
    }

    @Test
    void undoPutsBackWhatTheRestoreChanged() {
        ServerPlayer una = op("Una");
        Host.place(level, A, STONE, una);
        select(una, A, B);
        run(una, "/chronos restore 1h");

        // The restore turned A back to air; undo puts the stone back, and the second undo has
        // nothing left.
        assertEquals(List.of("Undone: 1 blocks put back."), run(una, "/chronos undo"));
        assertSame(STONE, level.getBlockState(A));
        assertEquals(List.of("Nothing to undo."), run(una, "/chronos undo"));
    }

    @Test
    void historyIsSavedAndLoadedAgain() {
        Host.place(level, A, STONE, Host.join(server, "Steve"));
        Host.stop(server);
        // Stopping the server saves the history. A lies in chunk 0, 0 of region 0, 0, which gives
        // the file path checked here.
        assertTrue(Files.exists(world.resolve("chronos/r.0.0/c.0.0.chronos")));

        // The new server uses the same world folder, so the saved history is loaded again.
        startServer();
        ServerPlayer steve = Host.join(server, "Steve");
        assertEquals(List.of("Chronos status", "Changes tracked: 1", "Chunks tracked: 1"), run(steve, "/chronos status"));
        // The stand-in keeps no blocks across a restart: set the block again, without an event, to look at it
        level.setBlock(A, STONE, Block.UPDATE_ALL);
        steve.lookAt(centre(A));
        List<String> lines = run(steve, "/chronos inspect");
        assertEquals("History of 0, 64, 2 (1 changes):", lines.get(0));
        assertTrue(lines.get(1).matches("\\d+s ago: Air -> Stone by Steve"), lines.get(1));
    }

    /**
     * Every block update sent to the player is compared, in order, as "position Name". The
     * position text comes from BlockPos.toString, which gives "0 64 2" for A.
     */
    private static void assertUpdates(ServerPlayer player, String... expected) {
        List<ClientboundBlockUpdatePacket> updates = player.connection.blockUpdates;
        assertEquals(List.of(expected), updates.stream()
                .map(update -> update.getPos() + " " + update.getBlockState().getBlock().getName().getString()).toList());
    }
}

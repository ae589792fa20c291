/*
 * Rolls a box of blocks in the real world back to recorded earlier states for one player, and
 * keeps one level of undo per player. restore reads each overlapping chunk's timeline through
 * TimelineManager, keeps only changes by that player or by no player, snapshots the current
 * states, then writes the old ones; undo writes that snapshot back. restore, undo, hasUndo and
 * clearUndo share the static undo map, and each new restore replaces the player's previous
 * snapshot.
 */
package com.evrilio.restore;

import com.evrilio.Chronos;
import com.evrilio.data.BlockChange;
import com.evrilio.data.ChunkTimeline;
import com.evrilio.data.TimelineManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class RegionRestore {

    public record RestoreResult(boolean success, int blocksChanged, String message) {}

    /**
     * The level is kept with the snapshot, so undo writes to the right level without the caller
     * passing it.
     */
    private static class UndoData {
        final Map<BlockPos, BlockState> states;
        final ServerLevel level;
        UndoData(Map<BlockPos, BlockState> states, ServerLevel level) {
            this.states = states;
            this.level = level;
        }
    }

    /**
     * Holds one undo snapshot per player UUID.
     */
    private static final Map<UUID, UndoData> undoMap = new HashMap<>();

    public static RestoreResult restore(ServerLevel level, BlockPos min, BlockPos max,
                                         long timestamp, UUID playerUUID) {
        // Check volume limit
        int dx = max.getX() - min.getX() + 1;
        int dy = max.getY() - min.getY() + 1;
        int dz = max.getZ() - min.getZ() + 1;
        // Long arithmetic keeps the product from overflowing int; e.g. a 32 x 10 x 32 box gives
        // 10240 before the comparison with Chronos.MAX_RESTORE_BLOCKS.
        long volume = (long) dx * dy * dz;
        if (volume > Chronos.MAX_RESTORE_BLOCKS) {
            return new RestoreResult(false, 0, "Selection too large: " + volume + " blocks (max " + Chronos.MAX_RESTORE_BLOCKS + ")");
        }

        TimelineManager manager = TimelineManager.getInstance();

        // Collect target states: position -> old state of the first change found for it
        int minChunkX = min.getX() >> 4;
        // Shifting by 4 rounds toward negative infinity, so x = -1 falls in chunk -1 and x = 15 in
        // chunk 0.
        int maxChunkX = max.getX() >> 4;
        int minChunkZ = min.getZ() >> 4;
        int maxChunkZ = max.getZ() >> 4;

        Map<BlockPos, BlockState> targetStates = new LinkedHashMap<>();
        int skippedOtherPlayer = 0;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                ChunkTimeline timeline = manager.getTimeline(level, cp);
                // A chunk without a recorded timeline contributes nothing.
                if (timeline == null) continue;

                List<BlockChange> changesSince = timeline.getChangesSince(timestamp);
                for (BlockChange change : changesSince) {
                    BlockPos pos = change.pos();
                    // Filter to selection bounds
                    if (pos.getX() < min.getX() || pos.getX() > max.getX()) continue;
                    if (pos.getY() < min.getY() || pos.getY() > max.getY()) continue;
                    if (pos.getZ() < min.getZ() || pos.getZ() > max.getZ()) continue;

                    // Skip changes made by other players; changes without a player are kept
                    if (change.playerUUID() != null && !change.playerUUID().equals(playerUUID)) {
                        // This counts changes, not positions, so several skipped changes to one
                        // block each add one; that position can still be restored from this
                        // player's own change or a change with no player.
                        skippedOtherPlayer++;
                        continue;
                    }

                    // Keep the first change seen for each position
                    if (!targetStates.containsKey(pos)) {
                        // Only the first matching change in the list from getChangesSince sets a
                        // position's target; later ones are ignored.
                        targetStates.put(pos, change.oldState());
                    }
                }
            }
        }

        // An empty result is split into nothing recorded versus everything belonging to other
        // players, so the message says which.
        if (targetStates.isEmpty()) {
            if (skippedOtherPlayer > 0) {
                return new RestoreResult(false, 0,
                        "No changes by you in this region. " + skippedOtherPlayer + " changes by other players were skipped.");
            }
            return new RestoreResult(false, 0, "No changes found in this region since the specified time.");
        }

        // Save current states for undo
        Map<BlockPos, BlockState> undoStates = new LinkedHashMap<>();
        for (BlockPos pos : targetStates.keySet()) {
            // Every target position is snapshotted, including ones already at the target state, so
            // undo covers the whole set.
            undoStates.put(pos.immutable(), level.getBlockState(pos));
        }

        // Apply the restore
        int restored = 0;
        for (Map.Entry<BlockPos, BlockState> entry : targetStates.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState targetState = entry.getValue();
            BlockState currentState = level.getBlockState(pos);

            // Equal states are left alone, so restored counts only real writes; UPDATE_ALL
            // notifies neighbours and sends the change to clients.
            if (!currentState.equals(targetState)) {
                level.setBlock(pos, targetState, Block.UPDATE_ALL);
                restored++;
            }
        }

        // Store undo data
        undoMap.put(playerUUID, new UndoData(undoStates, level));

        // The undo snapshot above is stored even when restored is 0, and it replaces any earlier
        // one for this player.
        String message = "Successfully restored " + restored + " blocks.";
        if (skippedOtherPlayer > 0) {
            message += " (" + skippedOtherPlayer + " changes by other players were left untouched)";
        }
        return new RestoreResult(true, restored, message);
    }

    public static RestoreResult undo(UUID playerUUID) {
        // Removing consumes the snapshot, so a second undo reports nothing to undo.
        UndoData data = undoMap.remove(playerUUID);
        if (data == null) {
            return new RestoreResult(false, 0, "Nothing to undo.");
        }

        ServerLevel level = data.level;
        int undone = 0;
        for (Map.Entry<BlockPos, BlockState> entry : data.states.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState previousState = entry.getValue();
            BlockState currentState = level.getBlockState(pos);
            // Positions that already match the snapshot are not rewritten and not counted.
            if (!currentState.equals(previousState)) {
                level.setBlock(pos, previousState, Block.UPDATE_ALL);
                undone++;
            }
        }

        return new RestoreResult(true, undone, "Undo complete: " + undone + " blocks restored to their previous state.");
    }

    public static boolean hasUndo(UUID playerUUID) {
        return undoMap.containsKey(playerUUID);
    }

    public static void clearUndo(UUID playerUUID) {
        // The snapshot is discarded without touching the world.
        undoMap.remove(playerUUID);
    }
}

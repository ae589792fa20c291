/*
 * Shows one player how a box of blocks looked at an earlier time by sending client-only block
 * update packets, and never writes to the server world. startPreview reads each overlapping
 * chunk's timeline through TimelineManager, collects a pre-change state per position, and stores
 * the affected positions with an expiry in a static per-player map. clearPreview,
 * tickExpiredPreviews and removePlayer each drop that entry; the first two also resend current
 * world states so the client view matches the server again. Previews lapse on their own only when
 * tickExpiredPreviews is called periodically.
 */
package com.evrilio.preview;

import com.evrilio.Chronos;
import com.evrilio.data.BlockChange;
import com.evrilio.data.ChunkTimeline;
import com.evrilio.data.TimelineManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public class GhostBlockManager {

    /**
     * Holds at most one preview per player UUID, because a new put replaces the old entry; every
     * static method below shares it.
     */
    private static final Map<UUID, PreviewData> activePreviews = new HashMap<>();
    /**
     * The success message in startPreview also hard-codes 30 seconds, so the two must change
     * together.
     */
    private static final long PREVIEW_DURATION_MILLIS = 30_000; // 30 seconds

    /**
     * The keys of realStates are the previewed positions, and the values are world states at
     * preview start; clearing reads the world again and uses only the keys. expiryTime is epoch
     * milliseconds.
     */
    private record PreviewData(Map<BlockPos, BlockState> realStates, long expiryTime) {}

    public record PreviewResult(boolean success, int blocksShown, String message) {}

    /**
     * Start a preview: show the player what the region WAS at the given timestamp
     * by sending fake block updates. Does NOT modify the actual world.
     */
    public static PreviewResult startPreview(ServerPlayer player, ServerLevel level,
                                              BlockPos min, BlockPos max, long timestamp) {
        UUID playerUUID = player.getUUID();

        // Clear existing preview first
        if (activePreviews.containsKey(playerUUID)) {
            // The old preview is undone on the client first, so it is gone even if this request
            // then fails and stores nothing.
            clearPreview(player, level);
        }

        // Check volume limit
        int dx = max.getX() - min.getX() + 1;
        int dy = max.getY() - min.getY() + 1;
        int dz = max.getZ() - min.getZ() + 1;
        // Casting before multiplying keeps the product in long so it can't wrap around int; e.g.
        // (0,60,0) to (15,70,15) gives 16 x 11 x 16 = 2816.
        long volume = (long) dx * dy * dz;
        if (volume > Chronos.MAX_RESTORE_BLOCKS) {
            return new PreviewResult(false, 0, "Area too large: " + volume + " blocks (max " + Chronos.MAX_RESTORE_BLOCKS + ")");
        }

        TimelineManager manager = TimelineManager.getInstance();

        // Collect ghost states (what the blocks WERE at the target timestamp)
        int minChunkX = min.getX() >> 4;
        // An arithmetic shift by 4 rounds toward negative infinity, so x = -1 maps to chunk -1 and
        // x = 15 to chunk 0, covering every chunk column the box touches.
        int maxChunkX = max.getX() >> 4;
        int minChunkZ = min.getZ() >> 4;
        int maxChunkZ = max.getZ() >> 4;

        // Map: pos → oldState (what it was / to display to player)
        Map<BlockPos, BlockState> ghostStates = new LinkedHashMap<>();

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                ChunkTimeline timeline = manager.getTimeline(level, cp);
                // A chunk without a recorded timeline has nothing to show.
                if (timeline == null) continue;

                List<BlockChange> changesSince = timeline.getChangesSince(timestamp);
                for (BlockChange change : changesSince) {
                    BlockPos pos = change.pos();
                    // Chunk columns may reach past the box, so each change is tested against the
                    // exact bounds on all three axes.
                    if (pos.getX() < min.getX() || pos.getX() > max.getX()) continue;
                    if (pos.getY() < min.getY() || pos.getY() > max.getY()) continue;
                    if (pos.getZ() < min.getZ() || pos.getZ() > max.getZ()) continue;

                    // Only the first change the timeline list yields for a position is used, so
                    // the old state shown depends on the order getChangesSince returns.
                    if (!ghostStates.containsKey(pos)) {
                        // Show the state from before the change (what it was at target time)
                        ghostStates.put(pos, change.oldState());
                    }
                }
            }
        }

        if (ghostStates.isEmpty()) {
            return new PreviewResult(false, 0, "No changes found in this area since the specified time.");
        }

        // Save real states and send ghost updates
        Map<BlockPos, BlockState> realStates = new LinkedHashMap<>();
        for (BlockPos pos : ghostStates.keySet()) {
            // The current server state is snapshotted per position, and immutable() keeps the map
            // key from shifting if the change held a mutable BlockPos.
            realStates.put(pos.immutable(), level.getBlockState(pos));
        }

        // Send fake block updates to the player
        int sent = 0;
        for (Map.Entry<BlockPos, BlockState> entry : ghostStates.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState ghostState = entry.getValue();
            BlockState realState = realStates.get(pos);

            // Only send if different from the real state
            if (!ghostState.equals(realState)) {
                player.connection.send(new ClientboundBlockUpdatePacket(pos, ghostState));
                sent++;
            }
        }

        // No packets went out, so the client has nothing to undo and no entry is stored.
        if (sent == 0) {
            return new PreviewResult(false, 0, "No visible differences — the area looks the same as it did then.");
        }

        // Store for auto-cleanup
        long expiryTime = System.currentTimeMillis() + PREVIEW_DURATION_MILLIS;
        // An entry is stored only after at least one fake block was sent.
        activePreviews.put(playerUUID, new PreviewData(realStates, expiryTime));

        return new PreviewResult(true, sent, "Preview active! Showing " + sent + " blocks as they were. Auto-clears in 30 seconds.");
    }

    /**
     * Clear any active preview for the player, sending the real block states back to them.
     */
    public static boolean clearPreview(ServerPlayer player, ServerLevel level) {
        // Removing first means a second call returns false and sends nothing.
        PreviewData data = activePreviews.remove(player.getUUID());
        if (data == null) return false;

        // Send real states back to the player
        for (Map.Entry<BlockPos, BlockState> entry : data.realStates().entrySet()) {
            BlockPos pos = entry.getKey();
            // The world is read again rather than using the saved snapshot, so blocks changed
            // during the preview arrive in their latest state.
            BlockState realState = level.getBlockState(pos);
            player.connection.send(new ClientboundBlockUpdatePacket(pos, realState));
        }

        return true;
    }

    public static boolean hasPreview(UUID playerUUID) {
        return activePreviews.containsKey(playerUUID);
    }

    /**
     * Clears previews whose expiry time has passed.
     */
    public static void tickExpiredPreviews(ServerLevel level) {
        long now = System.currentTimeMillis();
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PreviewData>> it = activePreviews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PreviewData> entry = it.next();
            if (now >= entry.getValue().expiryTime()) {
                // Auto-clear the preview
                UUID playerUUID = entry.getKey();
                // If the UUID isn't in the server's player list, the result is null, and the entry
                // is just dropped with no packets.
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerUUID);
                if (player != null) {
                    for (Map.Entry<BlockPos, BlockState> blockEntry : entry.getValue().realStates().entrySet()) {
                        // States come from the player's own current level; the level argument only
                        // serves to reach the server.
                        BlockState realState = player.level().getBlockState(blockEntry.getKey());
                        player.connection.send(new ClientboundBlockUpdatePacket(blockEntry.getKey(), realState));
                    }
                    player.sendSystemMessage(
                        Component.translatable("chronos.preview.expired")
                            .withStyle(ChatFormatting.GRAY));
                }
                // The entry is removed whether or not the player was found.
                it.remove();
            }
        }
    }

    public static void removePlayer(UUID playerUUID) {
        // This drops the entry without sending any packets, so a connected client keeps the fake
        // blocks it was shown.
        activePreviews.remove(playerUUID);
    }

    public static void clearAll() {
        // Every preview is discarded at once, and no packets go to any client.
        activePreviews.clear();
    }
}

package com.evrilio.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * The region each player has selected with the Chronos Wand.
 * The two corners span a box; both corners are inside it.
 */
public class Selection {

    /**
     * Corners are kept per player UUID, and a selection exists only once both maps hold that
     * player.
     */
    private static final Map<UUID, BlockPos> firstCorners = new HashMap<>();
    private static final Map<UUID, BlockPos> secondCorners = new HashMap<>();

    public static void setFirstCorner(UUID playerUUID, BlockPos pos) {
        // Stored as immutable, so moving a mutable position after this call does not shift the
        // corner.
        firstCorners.put(playerUUID, pos.immutable());
    }

    public static void setSecondCorner(UUID playerUUID, BlockPos pos) {
        secondCorners.put(playerUUID, pos.immutable());
    }

    /**
     * True once both corners are set.
     */
    public static boolean hasSelection(UUID playerUUID) {
        return firstCorners.containsKey(playerUUID) && secondCorners.containsKey(playerUUID);
    }

    /**
     * The lowest corner of the selected box, coordinate by coordinate.
     */
    @Nullable
    public static BlockPos getMin(UUID playerUUID) {
        if (!hasSelection(playerUUID)) return null;
        BlockPos a = firstCorners.get(playerUUID);
        BlockPos b = secondCorners.get(playerUUID);
        // Corners (2, 65, -1) and (0, 64, 2) give (0, 64, -1), whichever was set first.
        return new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    }

    /**
     * The highest corner of the selected box, coordinate by coordinate.
     */
    @Nullable
    public static BlockPos getMax(UUID playerUUID) {
        if (!hasSelection(playerUUID)) return null;
        BlockPos a = firstCorners.get(playerUUID);
        BlockPos b = secondCorners.get(playerUUID);
        // Corners (2, 65, -1) and (0, 64, 2) give (2, 65, 2).
        return new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /**
     * The number of blocks in the selected box, both corners included.
     */
    public static long getVolume(UUID playerUUID) {
        BlockPos min = getMin(playerUUID);
        BlockPos max = getMax(playerUUID);
        // Without a full selection the volume is 0, not an error.
        if (min == null || max == null) return 0;
        // The long cast on the first factor makes the whole product long. Example: (0, 64, -1) to
        // (2, 65, 2) gives 3 × 2 × 4 = 24.
        return (long) (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
    }

    public static void clear(UUID playerUUID) {
        firstCorners.remove(playerUUID);
        secondCorners.remove(playerUUID);
    }
}

package com.evrilio.data;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Represents a single block change event in the timeline.
 * Stores the position, before/after states, timestamp, and optionally the player who made the change.
 */
public record BlockChange(
    BlockPos pos,
    BlockState oldState,
    BlockState newState,
    long timestamp,
    @Nullable UUID playerUUID
) {
    /**
     * Returns how old this change is in milliseconds.
     */
    public long getAgeMillis() {
        // Wall-clock difference, so a timestamp ahead of the current clock gives a negative age.
        return System.currentTimeMillis() - timestamp;
    }
    
    /**
     * Returns a human-readable age string (e.g., "2h ago", "3d ago").
     */
    public String getAgeString() {
        long ageMillis = getAgeMillis();
        // Integer division truncates at each step: 5,399,000 ms is 5,399 s and shows "1h ago". A
        // negative age lands in the seconds branch.
        long ageSeconds = ageMillis / 1000;
        
        if (ageSeconds < 60) return ageSeconds + "s ago";
        if (ageSeconds < 3600) return (ageSeconds / 60) + "m ago";
        if (ageSeconds < 86400) return (ageSeconds / 3600) + "h ago";
        return (ageSeconds / 86400) + "d ago";
    }
}

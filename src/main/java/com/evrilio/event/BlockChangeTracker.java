package com.evrilio.event;

import com.evrilio.Chronos;
import com.evrilio.data.TimelineManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Tracks all block place and break events and records them to the timeline.
 */
public class BlockChangeTracker {
    
    public static void register() {
        // Track block breaks
        NeoForge.EVENT_BUS.addListener(BlockChangeTracker::onBlockBreak);
        
        // Track block places
        NeoForge.EVENT_BUS.addListener(BlockChangeTracker::onBlockPlace);
        
        Chronos.LOGGER.info("Block change tracker registered!");
    }
    
    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Skip client-side events
        LevelAccessor level = event.getLevel();
        // Only server-side events are recorded, so each change is stored once.
        if (level.isClientSide()) return;
        
        BlockPos pos = event.getPos();
        BlockState oldState = event.getState();
        // A break is always recorded as turning into air. The state actually left behind is not
        // read.
        BlockState newState = Blocks.AIR.defaultBlockState();
        
        // Get player UUID if available
        UUID playerUUID = null;
        Player player = event.getPlayer();
        if (player != null) {
            // With no player, the UUID stays null, the same as for environmental changes.
            playerUUID = player.getUUID();
        }
        
        // Record the change
        TimelineManager.getInstance().recordChange(level, pos, oldState, newState, playerUUID);
    }
    
    private static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Skip client-side events
        LevelAccessor level = event.getLevel();
        if (level.isClientSide()) return;
        
        BlockPos pos = event.getPos();
        // The snapshot holds the state before placement, and getPlacedBlock the state after.
        BlockState oldState = event.getBlockSnapshot().getState();
        BlockState newState = event.getPlacedBlock();
        
        // Get player UUID if available
        UUID playerUUID = null;
        // Blocks placed by entities other than players are recorded with a null UUID.
        if (event.getEntity() instanceof Player player) {
            playerUUID = player.getUUID();
        }
        
        // Record the change (only if it actually changed)
        TimelineManager.getInstance().recordChange(level, pos, oldState, newState, playerUUID);
    }
}

package com.evrilio;

import com.evrilio.command.ChronosCommand;
import com.evrilio.data.TimelineManager;
import com.evrilio.event.BlockChangeTracker;
import com.evrilio.preview.GhostBlockManager;
import com.evrilio.registry.ModRegistry;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chronos - A Minecraft mod that tracks block changes and allows players to restore previous world states.
 * 
 * Commands:
 * - /chronos inspect - See block history at target
 * - /chronos status - View tracking statistics
 * - /chronos lens - Get a preview lens
 * - /chronos wand - Get a selection wand
 * - /chronos preview <time> - Preview restore with ghost blocks
 * - /chronos preview clear - Clear current preview
 * - /chronos restore <time> - Restore based on selection
 * - /chronos undo - Undo last restore
 * - /chronos clear - Clear current selection
 */
@Mod(Chronos.MOD_ID)
public class Chronos {
    public static final String MOD_ID = "chronos";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    // Configuration constants
    public static final int MAX_CHANGES_PER_CHUNK = 10000;
    /**
     * 7 days is 604,800,000 ms. The long literal makes the whole product long.
     */
    public static final long MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000; // 7 days
    public static final int MAX_RESTORE_BLOCKS = 50000;
    /**
     * 5 minutes is 300,000 ms. This is computed in int, where it fits, and then widened to long.
     */
    public static final long FLUSH_INTERVAL_MILLIS = 5 * 60 * 1000; // 5 minutes
    
    // Counter for preview ticking (check every second)
    private int tickCounter = 0;

    /**
     * Items register on the mod event bus. The command, server lifecycle and tick listeners go on
     * the game bus NeoForge.EVENT_BUS.
     */
    public Chronos(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("Chronos is initializing... Time is on your side!");
        
        // Register mod items
        ModRegistry.register(modEventBus);
        
        // Register commands
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> {
            ChronosCommand.register(event.getDispatcher());
            LOGGER.info("Chronos commands registered!");
        });
        
        // Initialize timeline manager when server starts
        NeoForge.EVENT_BUS.addListener((ServerStartingEvent event) -> {
            // The timeline manager needs the server instance, so it is set up when the server
            // starts rather than in the constructor.
            TimelineManager.getInstance().initialize(event.getServer());
            LOGGER.info("Chronos timeline manager initialized!");
        });
        
        // Save data when server stops
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> {
            // Timeline shutdown runs before the ghost previews are cleared. Both happen once per
            // server stop.
            TimelineManager.getInstance().shutdown();
            // Clear all ghost previews
            GhostBlockManager.clearAll();
            LOGGER.info("Chronos timeline manager shut down, data saved!");
        });
        
        // Tick event for ghost block preview
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
            // The counter lives on this instance and counts every post-tick. At 20 ticks per
            // second, the expiry check below runs about once a second.
            tickCounter++;
            // Check for expired previews every second (20 ticks)
            if (tickCounter >= 20) {
                tickCounter = 0;
                MinecraftServer server = event.getServer();
                ServerLevel overworld = server.overworld();
                // Only the overworld is handed to the expiry check, and only when the server
                // returns one.
                if (overworld != null) {
                    GhostBlockManager.tickExpiredPreviews(overworld);
                }
            }
        });
        
        // Register the block change tracker
        BlockChangeTracker.register();
        
        LOGGER.info("Chronos initialized successfully!");
    }
}

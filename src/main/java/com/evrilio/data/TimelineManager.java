package com.evrilio.data;

import com.evrilio.Chronos;
import com.evrilio.storage.TimelineStorage;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Central manager for all block change timelines in the world.
 * Maps each level's chunk positions to their respective timelines.
 * Handles persistence to disk, in a folder for each level.
 */
public class TimelineManager {
    /**
     * Created eagerly. shutdown resets its state, so initialize can run again on the same
     * instance.
     */
    private static final TimelineManager INSTANCE = new TimelineManager();

    // Level → Chunk position → Timeline for that chunk
    private final Map<LevelAccessor, Map<ChunkPos, ChunkTimeline>> timelines = new ConcurrentHashMap<>();

    // Stats
    private final AtomicLong totalChanges = new AtomicLong(0);

    // Storage
    private final Map<LevelAccessor, TimelineStorage> storages = new ConcurrentHashMap<>();
    private ScheduledExecutorService scheduler;
    /**
     * recordChange ignores every event until this is set, and shutdown does nothing while it is
     * unset.
     */
    private boolean initialized = false;

    private TimelineManager() {
    }

    public static TimelineManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize the manager with a world directory.
     * Called when the server starts.
     */
    public void initialize(MinecraftServer server) {
        // Get the world directory
        Path worldDir = server.getWorldPath(LevelResource.ROOT);

        // One storage per level, in a "chronos" folder under that dimension's storage folder.
        for (ServerLevel level : server.getAllLevels()) {
            // The overworld's folder is the world directory, the other dimensions have their own
            Path chronosDir = DimensionType.getStorageFolder(level.dimension(), worldDir).resolve("chronos");
            storages.put(level, new TimelineStorage(chronosDir));
        }
        this.initialized = true;

        // Load existing timelines from disk
        storages.forEach((level, storage) -> storage.loadAll(timelinesIn(level)));

        long loaded = timelines.values().stream()
                .flatMap(chunks -> chunks.values().stream())
                .mapToInt(ChunkTimeline::getChangeCount)
                .sum();
        // Set once from the loaded counts. After this, recordChange and purge adjust it step by
        // step and it is never recounted.
        totalChanges.set(loaded);

        Chronos.LOGGER.info("Loaded {} block changes from {} chunks", loaded, getTrackedChunkCount());

        // Start periodic tasks
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "Chronos-Flush");
            // Daemon, so this thread alone never keeps the JVM running.
            t.setDaemon(true);
            return t;
        });

        // Flush dirty chunks every 5 minutes
        scheduler.scheduleAtFixedRate(this::flushDirty, Chronos.FLUSH_INTERVAL_MILLIS, Chronos.FLUSH_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);

        // Purge old entries hourly
        scheduler.scheduleAtFixedRate(this::purgeOldEntries, 1, 1, TimeUnit.HOURS);
    }

    /**
     * Shutdown the manager.
     * Called when the server stops.
     */
    public void shutdown() {
        if (!initialized)
            return;

        // Shutdown scheduler first
        if (scheduler != null) {
            // No new flush or purge starts after this. flushAll then writes every timeline, dirty
            // or not.
            scheduler.shutdown();
        }

        // Final save of all timelines
        flushAll();

        // Cleared so a later initialize begins with empty maps and a zero total.
        initialized = false;
        timelines.clear();
        storages.clear();
        totalChanges.set(0);
    }

    /**
     * Record a block change.
     * 
     * @param level      The level of the changed block
     * @param pos        The position of the changed block
     * @param oldState   The block state before the change
     * @param newState   The block state after the change
     * @param playerUUID The player who made the change (may be null for
     *                   environmental changes)
     */
    public void recordChange(LevelAccessor level, BlockPos pos, BlockState oldState, BlockState newState, @Nullable UUID playerUUID) {
        if (!initialized)
            return;

        // Skip if the state didn't actually change
        if (oldState.equals(newState))
            return;

        ChunkPos chunkPos = new ChunkPos(pos);
        // computeIfAbsent on a ConcurrentHashMap gives concurrent callers the same single timeline
        // for a chunk.
        ChunkTimeline timeline = timelinesIn(level).computeIfAbsent(chunkPos, ChunkTimeline::new);

        BlockChange change = new BlockChange(
                pos,
                oldState,
                newState,
                System.currentTimeMillis(),
                playerUUID);

        int dropped = timeline.addChange(change);
        // Net change is one added minus any trimmed. At the per-chunk limit this is 1 - 1 = 0.
        totalChanges.addAndGet(1 - dropped);
    }

    /**
     * Get all changes at a specific position.
     * Returns changes in reverse chronological order (newest first).
     */
    public List<BlockChange> getChangesAt(LevelAccessor level, BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        // A lookup only, so querying an untouched chunk creates no timeline. timelinesIn still
        // creates the level's map.
        ChunkTimeline timeline = timelinesIn(level).get(chunkPos);

        if (timeline == null) {
            return List.of();
        }

        return timeline.getChangesAt(pos);
    }

    /**
     * Get the timeline for a chunk, if it exists.
     */
    @Nullable
    public ChunkTimeline getTimeline(LevelAccessor level, ChunkPos chunkPos) {
        return timelinesIn(level).get(chunkPos);
    }

    /**
     * The timelines of a level's chunks.
     */
    private Map<ChunkPos, ChunkTimeline> timelinesIn(LevelAccessor level) {
        // Keyed by level object. A level that got no storage in initialize still gets a map here,
        // but flushDirty and flushAll only walk levels that have a storage.
        return timelines.computeIfAbsent(level, key -> new ConcurrentHashMap<>());
    }

    /**
     * Get total number of tracked changes.
     */
    public long getTotalChanges() {
        return totalChanges.get();
    }

    /**
     * Get number of chunks being tracked.
     */
    public int getTrackedChunkCount() {
        // Includes timelines left empty until the next purge removes them.
        return timelines.values().stream().mapToInt(Map::size).sum();
    }

    /**
     * Flush all dirty timelines to disk.
     */
    private void flushDirty() {
        int flushed = 0;
        for (LevelAccessor level : storages.keySet()) {
            TimelineStorage storage = storages.get(level);
            for (ChunkTimeline timeline : timelinesIn(level).values()) {
                if (timeline.isDirty()) {
                    // Clean before saving, so a change made during the save stays dirty
                    timeline.markClean();
                    storage.save(timeline);
                    flushed++;
                }
            }
        }

        if (flushed > 0) {
            Chronos.LOGGER.debug("Flushed {} dirty chunk timelines to disk", flushed);
        }
    }

    /**
     * Flush all timelines to disk.
     */
    private void flushAll() {
        int flushed = 0;
        for (LevelAccessor level : storages.keySet()) {
            TimelineStorage storage = storages.get(level);
            for (ChunkTimeline timeline : timelinesIn(level).values()) {
                storage.save(timeline);
                timeline.markClean();
                flushed++;
            }
        }

        Chronos.LOGGER.info("Saved {} chunk timelines to disk", flushed);
    }

    /**
     * Purge old entries (7+ days) from all timelines.
     */
    private void purgeOldEntries() {
        int totalPurged = 0;

        for (Map<ChunkPos, ChunkTimeline> chunks : timelines.values()) {
            for (ChunkTimeline timeline : chunks.values()) {
                totalPurged += timeline.purgeOldEntries();
            }

            // Remove empty timelines
            chunks.entrySet().removeIf(entry -> entry.getValue().getChangeCount() == 0);
        }

        if (totalPurged > 0) {
            // Subtracted once after all levels are purged, matching the per-timeline counts.
            totalChanges.addAndGet(-totalPurged);
            Chronos.LOGGER.info("Purged {} old block changes", totalPurged);
        }
    }
}

package com.evrilio.data;

import com.evrilio.Chronos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/**
 * Stores all block changes for a single chunk.
 * Thread-safe for concurrent reads and writes.
 */
public class ChunkTimeline {
    private final ChunkPos chunkPos;
    /**
     * Kept oldest first. Trimming from index 0 and the newest-first reversal in getChangesAt both
     * depend on that order.
     */
    private final List<BlockChange> changes;
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private boolean dirty = false; // Has unsaved changes?
    
    public ChunkTimeline(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
        this.changes = new ArrayList<>();
    }
    
    public ChunkTimeline(ChunkPos chunkPos, List<BlockChange> existingChanges) {
        this.chunkPos = chunkPos;
        // The caller's list is copied, so later edits to it don't reach this timeline. A timeline
        // built from existing changes starts clean.
        this.changes = new ArrayList<>(existingChanges);
    }
    
    /**
     * Add a block change to this timeline.
     * Returns the number of old entries dropped to stay within the limit.
     * Thread-safe.
     */
    public int addChange(BlockChange change) {
        lock.writeLock().lock();
        try {
            changes.add(change);
            dirty = true;
            
            // Limit memory usage - keep only last 10,000 changes per chunk
            int dropped = 0;
            // Usually drops at most one entry per add. A list that starts above the limit is
            // trimmed all at once on its first add. Each remove(0) shifts the whole list.
            while (changes.size() > Chronos.MAX_CHANGES_PER_CHUNK) {
                changes.remove(0);
                dropped++;
            }
            // The caller subtracts this from its running total, so it must match what was actually
            // removed.
            return dropped;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Get changes at a specific position within this chunk.
     * Returns changes in reverse chronological order (newest first).
     * Thread-safe.
     */
    public List<BlockChange> getChangesAt(BlockPos pos) {
        lock.readLock().lock();
        try {
            List<BlockChange> result = new ArrayList<>();
            for (BlockChange change : changes) {
                if (change.pos().equals(pos)) {
                    result.add(change);
                }
            }
            // Only newest first because the list is kept oldest first.
            Collections.reverse(result); // Newest first
            return result;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get all changes since a certain timestamp.
     * Thread-safe.
     */
    public List<BlockChange> getChangesSince(long sinceTimestamp) {
        lock.readLock().lock();
        try {
            List<BlockChange> result = new ArrayList<>();
            for (BlockChange change : changes) {
                // The bound is inclusive: a change stamped exactly at sinceTimestamp is returned.
                // The result keeps oldest-first order.
                if (change.timestamp() >= sinceTimestamp) {
                    result.add(change);
                }
            }
            return result;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Remove changes older than 7 days.
     * Returns the number of entries purged.
     * Thread-safe.
     * Called by the automatic cleanup scheduler.
     */
    public int purgeOldEntries() {
        lock.writeLock().lock();
        try {
            // Only entries strictly older than the cutoff are removed. One stamped exactly at the
            // cutoff stays.
            long cutoff = System.currentTimeMillis() - Chronos.MAX_AGE_MILLIS;
            int before = changes.size();
            changes.removeIf(change -> change.timestamp() < cutoff);
            int removed = before - changes.size();
            // Left clean when nothing was removed, so a purge that finds nothing old doesn't force
            // a rewrite.
            if (removed > 0) {
                dirty = true;
            }
            return removed;
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Get all changes in this chunk.
     * Thread-safe.
     */
    public List<BlockChange> getAllChanges() {
        lock.readLock().lock();
        try {
            // A copy, so callers can iterate after the read lock is released.
            return new ArrayList<>(changes);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get the chunk position for this timeline.
     */
    public ChunkPos getChunkPos() {
        return chunkPos;
    }
    
    /**
     * Get the total number of changes tracked for this chunk.
     */
    public int getChangeCount() {
        lock.readLock().lock();
        try {
            return changes.size();
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Check if this timeline has unsaved changes.
     */
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Mark this timeline as clean (saved).
     */
    public void markClean() {
        this.dirty = false;
    }
}

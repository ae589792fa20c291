/*
 * Persists each chunk's block-change timeline to its own binary file under a base directory and
 * reads it back, one chunk at a time or by scanning the whole tree. save writes a fixed header
 * (magic tag, version, chunk coordinates, record count) followed by one record per change, and
 * load reads the same layout back in the same order, so the two methods must change together.
 * loadAll finds files by walking the directory, recovers chunk coordinates from each file name,
 * and delegates the reading to load. Failures are logged and turned into an early return or a null
 * rather than thrown.
 */
package com.evrilio.storage;

import com.evrilio.Chronos;
import com.evrilio.data.BlockChange;
import com.evrilio.data.ChunkTimeline;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TimelineStorage {
    /**
     * load compares the first four bytes of a file against this tag and the next byte against
     * VERSION, and returns null if either differs.
     */
    private static final byte[] MAGIC = {'C', 'H', 'R', 'N'};
    private static final byte VERSION = 1;

    private final Path baseDir;

    public TimelineStorage(Path baseDir) {
        this.baseDir = baseDir;
        try {
            Files.createDirectories(baseDir);
        } catch (IOException e) {
            // The failure is only logged, so construction still succeeds; save later creates any
            // missing parent directories itself.
            Chronos.LOGGER.error("Failed to create chronos data directory: {}", baseDir, e);
        }
    }

    // Chunk files are grouped into directories of 32x32 chunks, like region files.
    private Path getFilePath(ChunkPos pos) {
        // An arithmetic shift by 5 is floor division by 32, so negative chunks stay in their own
        // region: chunk 33 gives region 1, and chunk -1 gives region -1 rather than 0.
        int regionX = pos.x >> 5;
        int regionZ = pos.z >> 5;
        String dirName = "r." + regionX + "." + regionZ;
        // loadAll splits this name on dots to recover the chunk coordinates, so the layout
        // c.X.Z.chronos must stay in step with that parsing.
        String fileName = "c." + pos.x + "." + pos.z + ".chronos";
        return baseDir.resolve(dirName).resolve(fileName);
    }

    /**
     * The whole timeline is rewritten on every call, and an existing file is truncated and
     * overwritten.
     */
    public void save(ChunkTimeline timeline) {
        Path filePath = getFilePath(timeline.getChunkPos());
        try {
            Files.createDirectories(filePath.getParent());
            List<BlockChange> changes = timeline.getAllChanges();
            try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(Files.newOutputStream(filePath)))) {
                // The header is 17 bytes: 4 magic bytes, 1 version byte, then chunk X, chunk Z and
                // the record count as 4-byte ints.
                out.write(MAGIC);
                out.writeByte(VERSION);
                out.writeInt(timeline.getChunkPos().x);
                out.writeInt(timeline.getChunkPos().z);
                out.writeInt(changes.size());
                // Each record takes 29 bytes: an 8-byte timestamp, three 4-byte coordinates, two
                // 4-byte state ids and a 1-byte player flag. With a player, the two 8-byte UUID
                // halves bring it to 45 bytes.
                for (BlockChange change : changes) {
                    out.writeLong(change.timestamp());
                    out.writeInt(change.pos().getX());
                    out.writeInt(change.pos().getY());
                    out.writeInt(change.pos().getZ());
                    // Block states are stored as numeric ids, and load turns them back into states
                    // with Block.stateById.
                    out.writeInt(Block.getId(change.oldState()));
                    out.writeInt(Block.getId(change.newState()));
                    // The flag byte of 1 or 0 records whether the 16 UUID bytes follow, which is
                    // how a null player survives the round trip.
                    if (change.playerUUID() != null) {
                        out.writeByte(1);
                        out.writeLong(change.playerUUID().getMostSignificantBits());
                        out.writeLong(change.playerUUID().getLeastSignificantBits());
                    } else {
                        out.writeByte(0);
                    }
                }
            }
        } catch (IOException e) {
            // The error is logged and not rethrown, so callers cannot tell whether the write
            // succeeded.
            Chronos.LOGGER.error("Failed to save timeline for chunk {}: {}", timeline.getChunkPos(), e.getMessage());
        }
    }

    public ChunkTimeline load(ChunkPos chunkPos) {
        Path filePath = getFilePath(chunkPos);
        // load returns null in three cases: no file, a mismatched header, or an IOException. A
        // file cut short raises an EOFException from the reads.
        if (!Files.exists(filePath)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(Files.newInputStream(filePath)))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (magic[0] != MAGIC[0] || magic[1] != MAGIC[1] || magic[2] != MAGIC[2] || magic[3] != MAGIC[3]) {
                Chronos.LOGGER.warn("Invalid magic number in file: {}", filePath);
                return null;
            }
            byte version = in.readByte();
            if (version != VERSION) {
                Chronos.LOGGER.warn("Unsupported file version {} in: {}", version, filePath);
                return null;
            }
            int chunkX = in.readInt();
            int chunkZ = in.readInt();
            int changeCount = in.readInt();
            List<BlockChange> changes = new ArrayList<>(changeCount);
            for (int i = 0; i < changeCount; i++) {
                long timestamp = in.readLong();
                int blockX = in.readInt();
                int blockY = in.readInt();
                int blockZ = in.readInt();
                int oldStateId = in.readInt();
                int newStateId = in.readInt();
                // Any flag value other than 1 is read as "no player", and no UUID bytes are
                // consumed.
                boolean hasPlayer = in.readByte() == 1;
                UUID playerUUID = null;
                if (hasPlayer) {
                    long most = in.readLong();
                    long least = in.readLong();
                    playerUUID = new UUID(most, least);
                }
                BlockPos pos = new BlockPos(blockX, blockY, blockZ);
                BlockState oldState = Block.stateById(oldStateId);
                BlockState newState = Block.stateById(newStateId);
                changes.add(new BlockChange(pos, oldState, newState, timestamp, playerUUID));
            }
            // The chunk position comes from the file header, not from the chunkPos argument.
            return new ChunkTimeline(new ChunkPos(chunkX, chunkZ), changes);
        } catch (IOException e) {
            Chronos.LOGGER.error("Failed to load timeline for chunk {}: {}", chunkPos, e.getMessage());
            return null;
        }
    }

    /**
     * New timelines are added into the caller's map, and an existing key for the same chunk is
     * replaced.
     */
    public void loadAll(Map<ChunkPos, ChunkTimeline> timelines) {
        if (!Files.exists(baseDir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(baseDir)) {
            files
                    .filter(path -> path.toString().endsWith(".chronos"))
                    .forEach(path -> {
                        try {
                            String fileName = path.getFileName().toString();
                            // For example, "c.-3.7.chronos" splits into ["c", "-3", "7"], giving
                            // chunk (-3, 7).
                            String[] parts = fileName.replace(".chronos", "").split("\\.");
                            if (parts.length == 3 && parts[0].equals("c")) {
                                int chunkX = Integer.parseInt(parts[1]);
                                int chunkZ = Integer.parseInt(parts[2]);
                                ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);
                                ChunkTimeline timeline = load(chunkPos);
                                // Timelines with no changes are left out of the map.
                                if (timeline != null && timeline.getChangeCount() > 0) {
                                    timelines.put(chunkPos, timeline);
                                }
                            }
                        } catch (NumberFormatException e) {
                            // Only bad numbers in a file name are caught here; read errors are
                            // already handled inside load.
                            Chronos.LOGGER.warn("Skipping invalid chronos file: {}", path);
                        }
                    });
        } catch (IOException e) {
            // Timelines put into the map before the failure stay there.
            Chronos.LOGGER.error("Failed to scan chronos data directory: {}", e.getMessage());
        }
    }
}

// Stand-in for Minecraft's Level: its blocks in a map, air where nothing is set; the stand-in's one level is the overworld.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.HashMap;
import java.util.Map;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>();

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Flags are ignored and true is always returned, though Minecraft returns false when nothing
     * changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.immutable(), state);
        return true;
    }

    /** Walks the ray in steps of 1/100 block and returns the first block that is not air, or a miss. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        int steps = (int) Math.ceil(100 * Math.sqrt(Math.pow(to.x - from.x, 2) + Math.pow(to.y - from.y, 2) + Math.pow(to.z - from.z, 2)));
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            BlockPos pos = new BlockPos((int) Math.floor(from.x + (to.x - from.x) * t),
                    (int) Math.floor(from.y + (to.y - from.y) * t), (int) Math.floor(from.z + (to.z - from.z) * t));
            if (getBlockState(pos) != Blocks.AIR.defaultBlockState()) {
                return new BlockHitResult(false, pos);
            }
        }
        return new BlockHitResult(true, null);
    }
}

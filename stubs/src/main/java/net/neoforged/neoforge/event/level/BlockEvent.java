// Stand-in for NeoForge's BlockEvent: a block broken or placed in a level.
package net.neoforged.neoforge.event.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Fired before a player breaks a block; the state is the one being broken. */
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** Fired after an entity, or nothing, has placed a block; the snapshot holds the state before. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final BlockSnapshot blockSnapshot;
        @Nullable
        private final Entity entity;

        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedBlock, @Nullable Entity entity) {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(), placedBlock);
            this.blockSnapshot = blockSnapshot;
            this.entity = entity;
        }

        public BlockSnapshot getBlockSnapshot() {
            return blockSnapshot;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }
}

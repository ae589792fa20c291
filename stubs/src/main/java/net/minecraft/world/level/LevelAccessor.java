// Stand-in for Minecraft's LevelAccessor: the level that a block event happens in.
package net.minecraft.world.level;

public interface LevelAccessor {
    boolean isClientSide();
}

// Stand-in for Minecraft's Block: a named block with one default state, numbered in the order of Blocks.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;

public class Block {
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> STATES = new ArrayList<>();

    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        this.name = name;
        this.defaultState = new BlockState(this);
        STATES.add(defaultState);
    }

    public static int getId(BlockState state) {
        return STATES.indexOf(state);
    }

    /** The state with that id; air for an id that no state has. */
    public static BlockState stateById(int id) {
        BlockState air = Blocks.AIR.defaultBlockState();
        return id >= 0 && id < STATES.size() ? STATES.get(id) : air;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String getDescriptionId() {
        return "block.minecraft." + name;
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }
}

// Stand-in for Minecraft's Blocks: a short fixed list of blocks; their order numbers their states.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block DIRT = new Block("dirt");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block COBBLESTONE = new Block("cobblestone");
    public static final Block OAK_PLANKS = new Block("oak_planks");
    public static final Block GLASS = new Block("glass");
    public static final Block SAND = new Block("sand");
}

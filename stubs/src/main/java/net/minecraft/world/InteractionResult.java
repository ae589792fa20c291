// Stand-in for Minecraft's InteractionResult: whether using an item on a block did something.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Minecraft also has FAIL and CONSUME.
     */
    SUCCESS, PASS
}

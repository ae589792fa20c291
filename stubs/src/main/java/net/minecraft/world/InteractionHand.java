// Stand-in for Minecraft's InteractionHand: the hand that uses an item.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * Minecraft also has OFF_HAND.
     */
    MAIN_HAND
}

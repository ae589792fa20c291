// Stand-in for Minecraft's Player: an entity with an inventory that holds the item in its hand.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory();

    protected Player(Level level, String name) {
        super(level, name);
    }

    public abstract void sendSystemMessage(Component message);

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getSelected();
    }

    /** Throws an item to the ground at the player's feet. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        System.out.println(getName().getString() + " drops " + stack.getHoverName().getString());
    }
}

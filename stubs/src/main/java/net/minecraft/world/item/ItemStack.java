// Stand-in for Minecraft's ItemStack: an item in a slot; the empty stack has none.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null);

    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    public Component getHoverName() {
        return isEmpty() ? Component.literal("nothing") : Component.translatable(item.getDescriptionId());
    }
}

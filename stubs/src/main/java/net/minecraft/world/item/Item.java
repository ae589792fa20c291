// Stand-in for Minecraft's Item: what an item does when used, and its tooltip; plain items do nothing.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private String id;

    /**
     * Properties are ignored in this stub, unlike Minecraft, whose Item takes its stack size and
     * other settings from them.
     */
    public Item(Properties properties) {
    }

    /** Given by the registry: namespace:name. */
    public void setId(String id) {
        this.id = id;
    }

    public String getDescriptionId() {
        return "item." + id.replace(':', '.');
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
        public Properties stacksTo(int maxStackSize) {
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}

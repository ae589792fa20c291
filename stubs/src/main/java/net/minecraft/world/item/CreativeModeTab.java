// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory, a screen that this host has not.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public static Builder builder() {
        return new Builder();
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class ItemDisplayParameters {
    }

    public interface Output {
        void accept(ItemLike item);
    }

    /**
     * Title, icon and item generator are ignored here, so the generator never runs, unlike in
     * Minecraft.
     */
    public static class Builder {
        public Builder title(Component title) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab();
        }
    }
}

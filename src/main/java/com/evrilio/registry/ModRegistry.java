/*
 * Declares three single-stack items and a creative tab that lists them, all under the chronos
 * namespace, through deferred registers that build each object only when its registry event fires.
 * register must be given the mod event bus; otherwise none of these entries are registered and the
 * holders never become bound.
 */
package com.evrilio.registry;

import com.evrilio.item.ChronosLensItem;
import com.evrilio.item.ChronosWandItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRegistry {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("chronos");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "chronos");

    // --- Items ---

    public static final DeferredItem<Item> CHRONOS_INSPECTOR = ITEMS.register(
            "chronos_inspector",
            () -> new Item(new Item.Properties().stacksTo(1))
    );

    /**
     * Each supplier runs during item registration, not when this class loads.
     */
    public static final DeferredItem<Item> CHRONOS_WAND = ITEMS.register(
            "chronos_wand",
            () -> new ChronosWandItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<Item> CHRONOS_LENS = ITEMS.register(
            "chronos_lens",
            () -> new ChronosLensItem(new Item.Properties().stacksTo(1))
    );

    // --- Creative Tab ---

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CHRONOS_TAB =
            CREATIVE_TABS.register("chronos", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.chronos"))
                    .icon(() -> CHRONOS_INSPECTOR.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // These get() calls run when the tab contents are built, after items are
                        // registered, so the holders are bound by then; the icon supplier is
                        // deferred for the same reason.
                        output.accept(CHRONOS_INSPECTOR.get());
                        output.accept(CHRONOS_WAND.get());
                        output.accept(CHRONOS_LENS.get());
                    })
                    .build()
            );

    public static void register(IEventBus modEventBus) {
        // Each register hooks its own registry event on the mod bus.
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }
}

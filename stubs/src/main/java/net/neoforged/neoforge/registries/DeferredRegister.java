// Stand-in for NeoForge's DeferredRegister: entries named ahead, created when the register is handed the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final String namespace;
    private final Map<String, Supplier<? extends T>> suppliers = new LinkedHashMap<>();
    private final Map<String, DeferredHolder<T, ? extends T>> holders = new LinkedHashMap<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        // The registry key is ignored here, unlike NeoForge, which keeps it to pick the registry.
        return new DeferredRegister<>(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = createHolder(namespace + ":" + name);
        // A repeated name replaces the earlier entry here, whereas NeoForge throws.
        suppliers.put(name, supplier);
        holders.put(name, holder);
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(String id) {
        return new DeferredHolder<>(id);
    }

    /** Creates every entry; an item is given its id, namespace:name. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Entries are created at once and the bus goes unused, unlike NeoForge, which creates them
        // when the bus fires its registry event.
        suppliers.forEach((name, supplier) -> {
            T value = supplier.get();
            if (value instanceof Item item) {
                item.setId(namespace + ":" + name);
            }
            ((DeferredHolder<T, T>) holders.get(name)).bind(value);
        });
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(namespace);
        }

        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return (DeferredItem<I>) super.<I>register(name, supplier);
        }

        @Override
        protected <I extends Item> DeferredHolder<Item, I> createHolder(String id) {
            return new DeferredItem<>(id);
        }
    }
}

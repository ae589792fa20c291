// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its register has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final String id;
    private T value;

    protected DeferredHolder(String id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return value;
    }
}

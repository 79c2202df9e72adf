// Stand-in host: NeoForge's DeferredHolder (see README).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

/** An entry of a deferred register; it holds the value once the registry event has registered it. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not present yet: " + key.location());
        return value;
    }

    ResourceKey<R> key() { return key; }

    void bind(T value) {
        this.value = value;
    }
}

// Stand-in host: Minecraft's registry, an ordered map from id to entry (see README).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * No freeze here: Minecraft's built-in registries refuse new entries after startup, this one
     * accepts any new id anytime.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        }
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T get(ResourceLocation id) { return entries.get(id); }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet()) {
            if (e.getValue() == value) return e.getKey();
        }
        return null;
    }

    public Set<ResourceLocation> keySet() { return entries.keySet(); }
}

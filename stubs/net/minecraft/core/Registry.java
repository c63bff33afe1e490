package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for a Minecraft registry: values by id.
 */
public final class Registry<T> {
    private final Map<ResourceLocation, T> values = new ConcurrentHashMap<>();

    public static <T> T register(Registry<T> registry, ResourceLocation id, T value) {
        // A repeated id overwrites the value here, while Minecraft's registry throws on a
        // duplicate key.
        registry.values.put(id, value);
        return value;
    }

    public T get(ResourceLocation id) {
        return values.get(id);
    }
}

package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Minecraft's NBT compound: a map of named values.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** "" when the key is absent or not a string, as Minecraft gives. */
    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    public UUID getUUID(String key) {
        return (UUID) values.get(key);
    }
}

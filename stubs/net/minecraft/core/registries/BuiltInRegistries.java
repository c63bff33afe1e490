package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

/**
 * Stand-in for Minecraft's built-in registries: only the sound events the mod registers into.
 */
public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    private BuiltInRegistries() {}
}

/*
 * Registers the mod's one custom sound event through a deferred register, which takes effect only
 * once the main mod class attaches SOUNDS to the mod event bus.
 */
package com.callefen.birdthatihate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
        BuiltInRegistries.SOUND_EVENT, ThatBirdThatIHate.MODID);

    /**
     * Played at volume and pitch 1.0 from the world parrot, or from the player carrying it, when
     * the special-clip roll succeeds.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> LISTEN_TO_ME_FRIEND = SOUNDS.register(
        "listen_to_me_friend",
        () -> SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath(ThatBirdThatIHate.MODID, "listen_to_me_friend")
        ));

    private ModSounds() {}
}

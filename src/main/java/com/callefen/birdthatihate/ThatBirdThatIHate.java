/*
 * Mod entry point: the constructor registers the common config, attaches the sound register to the
 * mod bus, and subscribes the parrot mimic tick handler to the game event bus.
 */
package com.callefen.birdthatihate;

import com.mojang.logging.LogUtils;
import com.callefen.birdthatihate.voicechat.ParrotMimicHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ThatBirdThatIHate.MODID)
public class ThatBirdThatIHate {

    public static final String MODID = "birdthatihate";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ThatBirdThatIHate(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        ModSounds.SOUNDS.register(modEventBus);

        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        NeoForge.EVENT_BUS.register(ParrotMimicHandler.class);

        LOGGER.info("[That Bird That I Hate] Mod loaded");
    }
}

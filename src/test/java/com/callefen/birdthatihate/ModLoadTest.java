/*
 * Checks two things. First, that constructing the mod's common and client entry points on one
 * container loads the common config file from disk, registers the special sound event and supplies
 * a config screen. Second, that the voice chat plugin ignores events and keeps no state when its
 * API is not a server API.
 */
package com.callefen.birdthatihate;

import com.callefen.birdthatihate.voicechat.BirdVoicechatPlugin;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.VoicechatApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ModLoadTest {
    @Test
    void modLoadsCommonConfigSoundAndConfigScreen() throws Exception {
        // The tests run in target/, so this is the COMMON file the loader reads there.
        Files.createDirectories(Path.of("config"));
        // The file is written before the mod is constructed, because the loading checked below
        // happens during construction. The 0.75 can only have come from this file.
        Files.writeString(Path.of("config", "birdthatihate-common.toml"), "mimicChance = 0.75\n");
        ModContainer container = new ModContainer(ThatBirdThatIHate.MODID);

        new ThatBirdThatIHate(BusBuilder.builder().build(), container);
        new ThatBirdThatIHateClient(container);

        assertEquals(0.75, Config.MIMIC_CHANCE.get());
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("birdthatihate", "listen_to_me_friend");
        // assertSame checks that the registry holds the very object ModSounds returns, not merely
        // an equal one.
        assertSame(BuiltInRegistries.SOUND_EVENT.get(id), ModSounds.LISTEN_TO_ME_FRIEND.get());
        assertEquals(id, ModSounds.LISTEN_TO_ME_FRIEND.get().getLocation());
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, null));
    }

    @Test
    void pluginStaysInertWithoutServerApi() {
        VoicechatServer voicechat = new VoicechatServer();
        BirdVoicechatPlugin plugin = new BirdVoicechatPlugin();

        // An anonymous VoicechatApi is not a VoicechatServerApi, so the plugin gets no server API.
        // The packet and the disconnect that follow must then be ignored without throwing, and
        // both static getters stay null.
        plugin.initialize(new VoicechatApi() {});
        plugin.registerEvents(voicechat);
        voicechat.receiveMicrophonePacket(UUID.randomUUID(), new byte[] {1});
        voicechat.disconnectPlayer(UUID.randomUUID());

        assertEquals("birdthatihate", plugin.getPluginId());
        assertNull(BirdVoicechatPlugin.getServerApi());
        assertNull(BirdVoicechatPlugin.getCaptureManager());
    }
}

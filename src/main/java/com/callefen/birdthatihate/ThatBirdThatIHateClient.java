package com.callefen.birdthatihate;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = ThatBirdThatIHate.MODID, dist = Dist.CLIENT)
// You can use EventBusSubscriber to automatically register all static methods in the class annotated with @SubscribeEvent
@EventBusSubscriber(modid = ThatBirdThatIHate.MODID, value = Dist.CLIENT)
public class ThatBirdThatIHateClient {
    /**
     * Runs only on the physical client. The screen it offers edits the COMMON spec registered by
     * the main mod class.
     */
    public ThatBirdThatIHateClient(ModContainer container) {
        // Allow NeoForge to create a config screen for this mod's configs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * Hooked to client setup but does nothing. Client-only setup would go here.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
    }
}

package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/**
 * Stand-in for NeoForge's hook that the mod list calls to open a mod's config screen.
 */
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}

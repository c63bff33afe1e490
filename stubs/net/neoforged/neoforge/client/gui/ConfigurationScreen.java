package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/**
 * Stand-in for NeoForge's generated config screen of a mod.
 */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public String toString() {
        // NeoForge's screen lists the mod's config values; this stub keeps its arguments only for
        // this text.
        return "ConfigurationScreen for " + mod.getModId() + " (parent " + parent + ")";
    }
}

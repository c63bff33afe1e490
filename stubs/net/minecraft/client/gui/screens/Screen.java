package net.minecraft.client.gui.screens;

/**
 * Stand-in for a Minecraft client screen. Nothing is drawn here.
 */
public class Screen {
}

package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for FML's client setup event.
 */
public class FMLClientSetupEvent extends Event {
}

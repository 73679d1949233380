// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: client setup, on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/**
 * No enqueueWork here, unlike NeoForge's.
 */
public class FMLClientSetupEvent extends Event {}

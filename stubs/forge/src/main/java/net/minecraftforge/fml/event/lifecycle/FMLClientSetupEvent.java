// Stand-in for FML's client setup event.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public final class FMLClientSetupEvent extends Event {
}

// Stand-in for Forge's event posted when the game shuts down.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public final class GameShuttingDownEvent extends Event {
}

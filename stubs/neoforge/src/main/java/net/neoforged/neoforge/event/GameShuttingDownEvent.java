// Stand-in for NeoForge's net.neoforged.neoforge.event.GameShuttingDownEvent: the game is closing. Game bus.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class GameShuttingDownEvent extends Event {}

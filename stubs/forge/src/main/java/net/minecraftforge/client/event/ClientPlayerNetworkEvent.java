// Stand-in for Forge's client connection events: leaving a world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /**
     * No player or connection getters, unlike Forge's.
     */
    public static final class LoggingOut extends ClientPlayerNetworkEvent {
    }
}

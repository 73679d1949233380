// Stand-in for Forge's IEventBus: registers listeners and posts events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A class: its static @SubscribeEvent methods; an object: its instance ones. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Returns whether a listener canceled the event. */
    boolean post(Event event);
}

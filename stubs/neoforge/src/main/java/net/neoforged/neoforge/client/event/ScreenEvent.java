// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ScreenEvent: a screen about to open, which a
// listener may replace or cancel; game bus.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private Screen newScreen;

        public Opening(Screen newScreen) {
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }

        public void setNewScreen(Screen screen) {
            this.newScreen = screen;
        }
    }
}

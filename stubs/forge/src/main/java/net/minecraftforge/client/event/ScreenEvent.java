// Stand-in for Forge's ScreenEvent: a screen about to open, which listeners may replace.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    public static final class Opening extends ScreenEvent {
        private Screen newScreen;

        /**
         * currentScreen is dropped here, while Forge keeps it and returns it from
         * getCurrentScreen().
         */
        public Opening(Screen currentScreen, Screen newScreen) {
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

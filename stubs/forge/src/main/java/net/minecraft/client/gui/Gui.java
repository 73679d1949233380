// Stand-in for the game's Gui: the overlay message above the hotbar.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Gui {
    private Component overlay;

    /**
     * The animate flag is ignored, and the message never times out.
     */
    public void m_93063_(Component message, boolean animate) {
        this.overlay = message;
    }

    public Component overlay() {
        return overlay;
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.Gui (official names): the in-game overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animate) {
        // Animate and the game's display timer are ignored.
        this.overlayMessage = message;
    }
}

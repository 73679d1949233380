// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton (official names): a click
// sets the 0..1 value from the mouse x along the track.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * Only a click moves it; the game's slider also follows drags and arrow keys.
     */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (width - 8)));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}

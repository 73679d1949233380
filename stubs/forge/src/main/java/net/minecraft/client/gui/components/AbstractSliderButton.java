// Stand-in for the game's AbstractSliderButton: a 0..1 value set where it is clicked or dragged.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    private void setValueFromMouse(double mx) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, (mx - (x + 4)) / (width - 8)));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    public void onClick(double mx, double my) {
        setValueFromMouse(mx);
    }

    @Override
    public void onDrag(double mx, double my) {
        setValueFromMouse(mx);
    }

    /** The x a click must land on to set the given value. */
    public int xFor(double value) {
        return (int) Math.round(x + 4 + value * (width - 8));
    }
}

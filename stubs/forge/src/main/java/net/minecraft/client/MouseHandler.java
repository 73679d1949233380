// Stand-in for the game's MouseHandler: the cursor position in window pixels.
package net.minecraft.client;

public final class MouseHandler {
    private double x;
    private double y;

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double m_91589_() {
        return x;
    }

    public double m_91594_() {
        return y;
    }
}

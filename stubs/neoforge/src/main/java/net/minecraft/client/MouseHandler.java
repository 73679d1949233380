// Stand-in for Minecraft's net.minecraft.client.MouseHandler (official names): the cursor, in window pixels.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}

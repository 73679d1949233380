// Stand-in for Minecraft's slider (intermediary class_357): a click sets the value from 0 at the
// left edge to 1 at the right edge.
package net.minecraft;

public abstract class class_357 extends Widget {
  protected double field_22753;

  protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
    super(x, y, width, height, message);
    this.field_22753 = value;
  }

  protected abstract void method_25346();

  protected abstract void method_25344();

  @Override
  protected void mouseClicked(double mouseX, double mouseY) {
    // Maps the whole width here, whereas Minecraft's slider leaves 4 pixels unused at each end.
    field_22753 = Math.max(0, Math.min(1, (mouseX - x) / width));
    method_25344();
    method_25346();
  }
}

// Stand-in for Minecraft's clickable widget base: position, size, message and focus.
package net.minecraft;

public abstract class Widget {
  protected final int x;
  protected final int y;
  protected final int width;
  protected final int height;
  protected class_2561 message;
  boolean focused;

  protected Widget(int x, int y, int width, int height, class_2561 message) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.message = message;
  }

  public void method_25355(class_2561 message) {
    this.message = message;
  }

  public class_2561 getMessage() {
    return message;
  }

  public boolean method_25370() {
    return focused;
  }

  public boolean isMouseOver(double mouseX, double mouseY) {
    // Tests the bounds only; Minecraft's widgets also have to be active and visible.
    return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
  }

  /** The centre of the widget, where a click lands. */
  public double[] center() {
    return new double[] {x + width / 2.0, y + height / 2.0};
  }

  protected abstract void mouseClicked(double mouseX, double mouseY);

  protected boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    return false;
  }

  protected boolean charTyped(char chr) {
    return false;
  }

  protected void render(class_332 context) {
    context.method_27535(null, message, x, y, 0xFFFFFF);
  }
}

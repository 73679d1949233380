// Stand-in for Minecraft's text field (intermediary class_342): typed characters append, Backspace
// deletes the last one.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends Widget {
  private String text = "";
  private int maxLength = 32;

  public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
    super(x, y, width, height, message);
  }

  public void method_1880(int maxLength) {
    // Text already longer than the new limit is kept, where the game's text field cuts it to the
    // limit.
    this.maxLength = maxLength;
  }

  public void method_1852(String text) {
    this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
  }

  public String method_1882() {
    return text;
  }

  @Override
  protected void mouseClicked(double mouseX, double mouseY) {}

  @Override
  protected boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !text.isEmpty()) {
      text = text.substring(0, text.length() - 1);
      return true;
    }
    return false;
  }

  @Override
  protected boolean charTyped(char chr) {
    if (chr >= ' ' && text.length() < maxLength) {
      text += chr;
    }
    return true;
  }

  @Override
  protected void render(class_332 context) {
    context.method_27535(null, class_2561.of(text), x, y, 0xFFFFFF);
  }
}

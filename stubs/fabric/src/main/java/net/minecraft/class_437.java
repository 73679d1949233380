// Stand-in for Minecraft's GUI screen (intermediary class_437): its widgets take clicks, keys and
// typed characters; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
  protected final class_2561 field_22785;
  protected class_310 field_22787;
  protected class_327 field_22793;
  public int field_22789;
  public int field_22790;
  private final List<Widget> children = new ArrayList<>();
  private Widget focused;

  protected class_437(class_2561 title) {
    this.field_22785 = title;
  }

  /** Called when the screen is shown or resized. */
  public final void init(class_310 client, int width, int height) {
    this.field_22787 = client;
    this.field_22793 = client.font;
    this.field_22789 = width;
    this.field_22790 = height;
    children.clear();
    focused = null;
    method_25426();
  }

  protected void method_25426() {}

  public List<Widget> children() {
    return children;
  }

  protected <T extends Widget> T method_37063(T widget) {
    children.add(widget);
    return widget;
  }

  protected void method_48265(Widget widget) {
    setFocused(widget);
  }

  private void setFocused(Widget widget) {
    if (focused != null) {
      focused.focused = false;
    }
    focused = widget;
    if (widget != null) {
      widget.focused = true;
    }
  }

  public void method_25419() {
    field_22787.method_1507(null);
  }

  public void method_25432() {}

  public boolean method_25421() {
    return true;
  }

  public boolean method_25404(int keyCode, int scanCode, int modifiers) {
    // Escape always closes here without asking method_25421, as Minecraft's screen does, so a
    // subclass that returns false from it still closes.
    if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
      method_25419();
      return true;
    }
    return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
  }

  /**
   * Never passes the release to the focused widget, as Minecraft's screen does.
   */
  public boolean method_16803(int keyCode, int scanCode, int modifiers) {
    return false;
  }

  public boolean method_25400(char chr, int modifiers) {
    return focused != null && focused.charTyped(chr);
  }

  public void method_16014(double mouseX, double mouseY) {}

  public boolean method_25402(double mouseX, double mouseY, int button) {
    for (Widget w : new ArrayList<>(children)) {
      if (w.isMouseOver(mouseX, mouseY)) {
        setFocused(w);
        w.mouseClicked(mouseX, mouseY);
        return true;
      }
    }
    setFocused(null);
    return false;
  }

  public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
    // Every character counts 6 pixels here, unlike Minecraft's font, which uses each glyph's
    // width.
    return false;
  }

  public boolean method_25406(double mouseX, double mouseY, int button) {
    return false;
  }

  /**
   * Scrolls reach no widget here, unlike Minecraft, which hands them to the child under the mouse.
   */
  public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
    return false;
  }

  public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
  }

  public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    method_25420(context, mouseX, mouseY, delta);
    for (Widget w : children) {
      w.render(context);
    }
  }

  public static boolean method_25442() {
    return (class_310.method_1551().heldModifiers & GLFW.GLFW_MOD_SHIFT) != 0;
  }

  public static boolean method_25441() {
    return (class_310.method_1551().heldModifiers & GLFW.GLFW_MOD_CONTROL) != 0;
  }

  public static boolean method_25443() {
    return (class_310.method_1551().heldModifiers & GLFW.GLFW_MOD_ALT) != 0;
  }
}

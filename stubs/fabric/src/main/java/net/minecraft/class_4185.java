// Stand-in for Minecraft's button (intermediary class_4185) and its builder (class_7840).
package net.minecraft;

public class class_4185 extends Widget {
  /** What a press does. */
  public interface PressAction {
    void onPress(class_4185 button);
  }

  private final PressAction onPress;

  private class_4185(int x, int y, int width, int height, class_2561 message, PressAction onPress) {
    super(x, y, width, height, message);
    this.onPress = onPress;
  }

  public static class_7840 method_46430(class_2561 message, PressAction onPress) {
    return new class_7840(message, onPress);
  }

  @Override
  protected void mouseClicked(double mouseX, double mouseY) {
    onPress.onPress(this);
  }

  /** Stand-in for the button builder (intermediary class_7840). */
  public static final class class_7840 {
    private final class_2561 message;
    private final PressAction onPress;
    private int x;
    private int y;
    private int width = 150;
    private int height = 20;

    class_7840(class_2561 message, PressAction onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    public class_7840 method_46434(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      return this;
    }

    public class_4185 method_46431() {
      return new class_4185(x, y, width, height, message, onPress);
    }
  }
}

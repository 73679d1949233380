// Stand-in for Minecraft's item (intermediary class_1792) and its settings (class_1793).
package net.minecraft;

public class class_1792 {
  private final int maxCount;

  public class_1792(class_1793 settings) {
    this.maxCount = settings.maxCount;
  }

  public int getMaxCount() {
    return maxCount;
  }

  /**
   * Always false here, while Minecraft's item shows a glint for an enchanted stack.
   */
  public boolean method_7886(class_1799 stack) {
    return false;
  }

  public class_1269 method_7884(class_1838 context) {
    return class_1269.field_5811;
  }

  /** Stand-in for the item settings (intermediary class_1793). */
  public static class class_1793 {
    int maxCount = 64;

    public class_1793 method_7889(int maxCount) {
      this.maxCount = maxCount;
      return this;
    }
  }
}

// Stand-in for Minecraft's item stack (intermediary class_1799).
package net.minecraft;

public record class_1799(class_1792 item) {
  /**
   * The empty stack holds a null item, while Minecraft's empty stack reports air.
   */
  public static final class_1799 EMPTY = new class_1799(null);

  public class_1792 method_7909() {
    return item;
  }
}

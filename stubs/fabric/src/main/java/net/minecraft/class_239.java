// Stand-in for Minecraft's crosshair hit result (intermediary class_239) and its kinds (class_240).
package net.minecraft;

public abstract class class_239 {
  protected final class_243 pos;

  protected class_239(class_243 pos) {
    this.pos = pos;
  }

  public class_243 method_17784() {
    return pos;
  }

  /**
   * Only one hit kind exists here, while Minecraft has miss, block and entity.
   */
  public abstract class_240 method_17783();

  /** Stand-in for the hit kind (intermediary class_240). */
  public enum class_240 { field_1332 }
}

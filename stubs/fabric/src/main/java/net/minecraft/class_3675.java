// Stand-in for Minecraft's input utilities (intermediary class_3675): the key kinds.
package net.minecraft;

public final class class_3675 {
  private class_3675() {}

  /** Stand-in for the key kind (intermediary class_307). */
  public enum class_307 { field_1668 }
}

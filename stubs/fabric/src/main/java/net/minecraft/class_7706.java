// Stand-in for Minecraft's creative tabs (intermediary class_7706), by identifier.
package net.minecraft;

public final class class_7706 {
  /**
   * An identifier here; Minecraft's constant is a registry key.
   */
  public static final class_2960 field_41060 = class_2960.method_60655("minecraft", "tools_and_utilities");

  private class_7706() {}
}

// Stand-in for Minecraft's player screen handler (intermediary class_1723): the block atlas id.
package net.minecraft;

public final class class_1723 {
  public static final class_2960 field_21668 = class_2960.method_60655("minecraft", "textures/atlas/blocks.png");

  private class_1723() {}
}

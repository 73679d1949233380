// Stand-in for Minecraft's block face direction (intermediary class_2350), in id order.
package net.minecraft;

public enum class_2350 {
  field_11033(class_2351.field_11052, 0, -1, 0),
  field_11036(class_2351.field_11052, 0, 1, 0),
  field_11043(class_2351.field_11051, 0, 0, -1),
  SOUTH(class_2351.field_11051, 0, 0, 1),
  field_11039(class_2351.field_11048, -1, 0, 0),
  field_11034(class_2351.field_11048, 1, 0, 0);

  /** Stand-in for the direction axis (intermediary class_2351). */
  public enum class_2351 { field_11048, field_11052, field_11051 }

  private final class_2351 axis;
  private final class_2382 vector;

  class_2350(class_2351 axis, int x, int y, int z) {
    this.axis = axis;
    this.vector = new class_2382(x, y, z);
  }

  public static class_2350 method_10143(int id) {
    return values()[Math.floorMod(id, 6)];
  }

  public int method_10146() {
    return ordinal();
  }

  public class_2351 method_10166() {
    return axis;
  }

  public class_2382 method_10163() {
    return vector;
  }
}

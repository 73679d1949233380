// Stand-in for Minecraft's double vector (intermediary class_243).
package net.minecraft;

public class class_243 {
  public static final class_243 field_1353 = new class_243(0, 0, 0);
  public final double field_1352;
  public final double field_1351;
  public final double field_1350;

  public class_243(double x, double y, double z) {
    this.field_1352 = x;
    this.field_1351 = y;
    this.field_1350 = z;
  }

  public static class_243 method_24954(class_2382 v) {
    return new class_243(v.x(), v.y(), v.z());
  }

  public class_243 method_1019(class_243 o) {
    return new class_243(field_1352 + o.field_1352, field_1351 + o.field_1351, field_1350 + o.field_1350);
  }

  public class_243 method_1020(class_243 o) {
    return new class_243(field_1352 - o.field_1352, field_1351 - o.field_1351, field_1350 - o.field_1350);
  }

  public class_243 method_1021(double f) {
    return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
  }

  public double method_1026(class_243 o) {
    return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350;
  }

  public double method_1033() {
    return Math.sqrt(method_1026(this));
  }

  public class_243 method_1029() {
    double length = method_1033();
    return length < 1.0E-4 ? field_1353 : method_1021(1 / length);
  }

  @Override
  public String toString() {
    // Rounds each part to two decimals, unlike the game's vector, which prints the full double
    // values.
    return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", field_1352, field_1351, field_1350);
  }
}

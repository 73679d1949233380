// Stand-in for Minecraft's axis-aligned box (intermediary class_238).
package net.minecraft;

public class class_238 {
  public final double minX, minY, minZ, maxX, maxY, maxZ;

  public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
    this.minX = Math.min(x1, x2);
    this.minY = Math.min(y1, y2);
    this.minZ = Math.min(z1, z2);
    this.maxX = Math.max(x1, x2);
    this.maxY = Math.max(y1, y2);
    this.maxZ = Math.max(z1, z2);
  }

  public class_238(class_243 a, class_243 b) {
    this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
  }

  public class_238 method_1014(double d) {
    return method_1009(d, d, d);
  }

  public class_238 method_1009(double x, double y, double z) {
    return new class_238(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
  }

  public class_238 method_989(double x, double y, double z) {
    return new class_238(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
  }

  public boolean intersects(class_238 o) {
    return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
  }

  @Override
  public String toString() {
    return String.format(java.util.Locale.ROOT, "box[%.2f, %.2f, %.2f -> %.2f, %.2f, %.2f]", minX, minY, minZ, maxX, maxY, maxZ);
  }
}

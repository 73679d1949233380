// Stand-in for Minecraft's world renderer (intermediary class_761): the box outline helper, which
// hands the twelve edges of a box to a line consumer.
package net.minecraft;

import org.joml.Matrix4f;

public final class class_761 {
  private class_761() {}

  public static void method_22982(class_4587 matrices, class_4588 lines, class_238 box,
                                  float r, float g, float b, float a) {
    Matrix4f pose = matrices.method_23760().method_23761();
    double[] xs = {box.minX, box.maxX};
    double[] ys = {box.minY, box.maxY};
    double[] zs = {box.minZ, box.maxZ};
    for (int i = 0; i < 2; i++) {
      for (int j = 0; j < 2; j++) {
        line(lines, pose, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j], r, g, b, a);
        line(lines, pose, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j], r, g, b, a);
        line(lines, pose, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1], r, g, b, a);
      }
    }
  }

  private static void line(class_4588 lines, Matrix4f pose, double x1, double y1, double z1,
                           double x2, double y2, double z2, float r, float g, float b, float a) {
    // Writes no normal, unlike the game's box outline, which gives each vertex its line's
    // direction as normal.
    lines.method_22918(pose, (float) x1, (float) y1, (float) z1).color(r, g, b, a);
    lines.method_22918(pose, (float) x2, (float) y2, (float) z2).color(r, g, b, a);
  }
}

// Stand-in for Minecraft's vertex consumer (intermediary class_4588): records each vertex it is
// given (transformed position, colour, texture coordinates, light); nothing is rasterised.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
  /** One recorded vertex. */
  public static final class Vertex {
    public Vector3f pos;
    public int color;
    public float u;
    public float v;
    public int light;
  }

  public final List<Vertex> vertices = new ArrayList<>();

  private Vertex last() {
    return vertices.get(vertices.size() - 1);
  }

  public class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
    Vertex v = new Vertex();
    v.pos = pose.transformPosition(new Vector3f(x, y, z));
    vertices.add(v);
    return this;
  }

  public class_4588 method_1336(int r, int g, int b, int a) {
    last().color = a << 24 | r << 16 | g << 8 | b;
    return this;
  }

  public class_4588 color(float r, float g, float b, float a) {
    return method_1336((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
  }

  public class_4588 method_22913(float u, float v) {
    last().u = u;
    last().v = v;
    return this;
  }

  public class_4588 method_60803(int light) {
    last().light = light;
    return this;
  }
}

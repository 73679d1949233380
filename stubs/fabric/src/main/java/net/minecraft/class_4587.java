// Stand-in for Minecraft's pose stack (intermediary class_4587): a stack of model matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
  private final Deque<class_4665> stack = new ArrayDeque<>();

  public class_4587() {
    stack.push(new class_4665(new Matrix4f()));
  }

  public void method_22903() {
    stack.push(new class_4665(new Matrix4f(stack.peek().pose)));
  }

  public void method_22909() {
    stack.pop();
  }

  public void translate(double x, double y, double z) {
    stack.peek().pose.translate((float) x, (float) y, (float) z);
  }

  public void method_22907(Quaternionf rotation) {
    stack.peek().pose.rotate(rotation);
  }

  public class_4665 method_23760() {
    return stack.peek();
  }

  /** Stand-in for one pose stack entry (intermediary class_4665). */
  public static final class class_4665 {
    /**
     * Only the position matrix; Minecraft's entry also holds a normal matrix, which rotations
     * update.
     */
    private final Matrix4f pose;

    class_4665(Matrix4f pose) {
      this.pose = pose;
    }

    public Matrix4f method_23761() {
      return pose;
    }
  }
}

// Stand-in for Minecraft's entity renderer (intermediary class_897).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
  /**
   * Context ignored, unlike the game's renderer.
   */
  protected class_897(class_5617.class_5618 context) {}

  public abstract void method_3936(T entity, float yaw, float partialTick, class_4587 poseStack,
                                   class_4597 buffers, int packedLight);

  public abstract class_2960 method_3931(T entity);
}

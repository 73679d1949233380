// Stand-in for Minecraft's block hit result (intermediary class_3965): the point and the face hit.
package net.minecraft;

public class class_3965 extends class_239 {
  private final class_2350 side;

  public class_3965(class_243 pos, class_2350 side) {
    super(pos);
    this.side = side;
  }

  public class_2350 method_17780() {
    return side;
  }

  @Override
  public class_240 method_17783() {
    return class_240.field_1332;
  }
}

// Stand-in for Minecraft's item-use-on-block context (intermediary class_1838).
package net.minecraft;

public record class_1838(class_1937 level, class_1657 player, class_243 hit, class_2350 face) {
  public class_1937 method_8045() {
    return level;
  }

  public class_1657 method_8036() {
    return player;
  }

  public class_243 method_17698() {
    return hit;
  }

  public class_2350 method_8038() {
    return face;
  }
}

// Stand-in for Minecraft's render layers (intermediary class_1921): a name and, for a textured
// layer, its texture.
package net.minecraft;

public record class_1921(String name, class_2960 texture) {
  public static class_1921 method_49045() {
    return new class_1921("color", null);
  }

  public static class_1921 method_23028(class_2960 texture) {
    return new class_1921("textured", texture);
  }

  public static class_1921 method_23594() {
    return new class_1921("lines", null);
  }
}

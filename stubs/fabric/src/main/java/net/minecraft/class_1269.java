// Stand-in for Minecraft's action result (intermediary class_1269).
package net.minecraft;

public record class_1269(String name) {
  public static final class_1269 field_5811 = new class_1269("PASS");
  public static final class_1269 field_5812 = new class_1269("SUCCESS");
  private static final class_1269 CONSUME = new class_1269("CONSUME");

  /** Success on the client side, consumed on the server side. */
  public static class_1269 method_29236(boolean client) {
    return client ? field_5812 : CONSUME;
  }
}

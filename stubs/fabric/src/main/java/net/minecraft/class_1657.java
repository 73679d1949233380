// Stand-in for Minecraft's player (intermediary class_1657): held items, permission level, hand
// swings and the messages the player receives, as shown to them (translated).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1657 extends class_1297 {
  static final class_1299<class_1657> TYPE = class_1299.class_1300
      .<class_1657>method_5903((type, level) -> new class_1657(level, UUID.randomUUID()), class_1311.field_17715)
      .method_17687(0.6f, 1.8f)
      .method_5905("player");

  private class_1799 mainHand = class_1799.EMPTY;
  private int permissionLevel;
  public final List<String> messages = new ArrayList<>();
  public int swings;

  public class_1657(class_1937 level, UUID uuid) {
    super(TYPE, level);
    this.uuid = uuid;
  }

  /**
   * Empty here, so a player registers no tracked data, while Minecraft's player registers its own
   * values, such as absorption and score.
   */
  @Override
  protected void method_5693(class_2945.class_9222 builder) {}

  @Override
  protected void method_5749(class_2487 tag) {}

  @Override
  protected void method_5652(class_2487 tag) {}

  /**
   * The hand is ignored and the main-hand stack is always returned, while Minecraft's player
   * returns the off-hand stack for the off hand.
   */
  public class_1799 method_5998(class_1268 hand) {
    return mainHand;
  }

  public class_1799 method_6047() {
    return mainHand;
  }

  public void setStackInHand(class_1268 hand, class_1799 stack) {
    this.mainHand = stack;
  }

  public void setPermissionLevel(int level) {
    this.permissionLevel = level;
  }

  public boolean method_5687(int level) {
    return permissionLevel >= level;
  }

  public void method_7353(class_2561 message, boolean overlay) {
    messages.add(message.getString());
  }

  public void method_6104(class_1268 hand) {
    swings++;
  }
}

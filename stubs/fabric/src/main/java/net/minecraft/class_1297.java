// Stand-in for Minecraft's entity (intermediary class_1297): id, UUID, level, position, bounding
// box, synched data, and the hooks the game calls; a server entity keeps a link to its client copy.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
  private static final AtomicInteger NEXT_ID = new AtomicInteger();

  final class_1299<?> type;
  private final class_1937 level;
  int id = NEXT_ID.incrementAndGet();
  UUID uuid = UUID.randomUUID();
  protected boolean field_5960;
  protected final class_2945 field_6011;
  private class_243 pos = class_243.field_1353;
  private class_243 velocity = class_243.field_1353;
  private class_238 box;
  private boolean noGravity;
  private boolean removed;
  private float yaw;
  private float pitch;
  /** The copy of this server entity in the client level, if it is tracked there. */
  class_1297 clientCopy;

  public class_1297(class_1299<?> type, class_1937 level) {
    this.type = type;
    this.level = level;
    class_2945.class_9222 builder = new class_2945.class_9222(this);
    method_5693(builder);
    this.field_6011 = builder.build();
    method_5814(0, 0, 0);
  }

  protected abstract void method_5693(class_2945.class_9222 builder);

  protected abstract void method_5749(class_2487 tag);

  protected abstract void method_5652(class_2487 tag);

  public void method_5674(class_2940<?> key) {}

  /**
   * Does nothing here; Minecraft's entity tick runs the base tick.
   */
  public void method_5773() {}

  public int method_5628() {
    return id;
  }

  public UUID method_5667() {
    return uuid;
  }

  public class_1299<?> getType() {
    return type;
  }

  public class_1937 method_37908() {
    return level;
  }

  public class_243 method_19538() {
    return pos;
  }

  public void method_5814(double x, double y, double z) {
    pos = new class_243(x, y, z);
    method_5857(method_33332());
  }

  protected class_238 method_33332() {
    double hw = type.width / 2.0;
    return new class_238(pos.field_1352 - hw, pos.field_1351, pos.field_1350 - hw,
        pos.field_1352 + hw, pos.field_1351 + type.height, pos.field_1350 + hw);
  }

  public void method_5857(class_238 box) {
    this.box = box;
  }

  public class_238 getBoundingBox() {
    return box;
  }

  public void method_18799(class_243 velocity) {
    this.velocity = velocity;
  }

  public void method_5875(boolean noGravity) {
    this.noGravity = noGravity;
  }

  public boolean method_5863() {
    return false;
  }

  public boolean method_5810() {
    return true;
  }

  public boolean method_61113(class_1937 from, class_1937 to) {
    return true;
  }

  public boolean method_5640(double distanceSquared) {
    // A fixed 64-block radius; Minecraft scales it by the box size and the render distance
    // setting.
    return distanceSquared < 64.0 * 64.0;
  }

  public class_1269 method_5688(class_1657 player, class_1268 hand) {
    return class_1269.field_5811;
  }

  public boolean method_5643(class_1282 source, float amount) {
    return false;
  }

  public void method_31472() {
    removed = true;
    level.remove(this);
  }

  public boolean isRemoved() {
    return removed;
  }

  public double method_5707(class_243 to) {
    class_243 d = to.method_1020(pos);
    return d.method_1026(d);
  }

  public class_243 method_5836(float partialTick) {
    // Ignores partialTick; Minecraft interpolates from the previous tick's position.
    return pos.method_1019(new class_243(0, type.height * 0.85, 0));
  }

  public void setRotation(float yaw, float pitch) {
    this.yaw = yaw;
    this.pitch = pitch;
  }

  /** The look direction from yaw and pitch in degrees (yaw 0 looks south, pitch 90 down). */
  public class_243 method_5828(float partialTick) {
    // Uses the current yaw and pitch and ignores partialTick, where Minecraft interpolates them.
    double y = Math.toRadians(yaw);
    double p = Math.toRadians(pitch);
    return new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
  }

  /** The saved form: type id, UUID, position and the entity's own data. */
  public class_2487 save() {
    class_2487 tag = new class_2487();
    // Writes only these keys; Minecraft stores the position as a Pos list and also saves motion,
    // rotation and other state.
    tag.method_10582("id", class_7923.field_41177.getId(type).toString());
    tag.method_25927("UUID", uuid);
    tag.putDouble("X", pos.field_1352);
    tag.putDouble("Y", pos.field_1351);
    tag.putDouble("Z", pos.field_1350);
    method_5652(tag);
    return tag;
  }

  /** Builds an entity of the saved type in {@code level} and loads its saved data. */
  public static class_1297 load(class_2487 tag, class_1937 level) {
    class_1299<?> type = class_7923.field_41177.get(class_2960.parse(tag.method_10558("id")));
    class_1297 entity = type.create(level);
    entity.uuid = tag.method_25926("UUID");
    entity.method_5814(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
    entity.method_5749(tag);
    return entity;
  }

  /** Makes this (client) entity a copy of {@code source}, as the spawn and data packets would. */
  void copyFrom(class_1297 source) {
    id = source.id;
    uuid = source.uuid;
    method_5814(source.pos.field_1352, source.pos.field_1351, source.pos.field_1350);
    source.field_6011.sendAllTo(field_6011);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "#" + id + pos;
  }
}

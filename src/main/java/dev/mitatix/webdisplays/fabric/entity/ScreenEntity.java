/*
 * An entity for a flat screen whose `ScreenState` is mirrored into a tracked NBT compound.
 * `setState` updates the field and the tracked value, and every change to the tracked entry is
 * decoded back into the field. The bounding box is a thin slab sized from the state's width and
 * height and oriented by its facing, and it is recomputed on each state change. Using the entity
 * with the placer item opens the config client-side. Attacking it with the placer item lets a
 * permitted server player remove it. `toTag`/`fromTag` form the single codec used for both sync
 * and save.
 */
package dev.mitatix.webdisplays.fabric.entity;

import dev.mitatix.webdisplays.core.rules.ScreenRules;
import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.client.ClientHooks;
import dev.mitatix.webdisplays.fabric.item.ScreenPlacerItem;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

/**
 * A screen: a fixed-size 3D surface. State rides a synched NBT compound.
 */
public class ScreenEntity extends class_1297 {
  /**
   * Tracked-data key carrying the whole state as one compound.
   */
  private static final class_2940<class_2487> STATE =
      class_2945.method_12791(ScreenEntity.class, class_2943.field_13318);

  /** Surface pick tolerance: the hitbox is a thin slab facing the screen normal. */
  private static final double THICKNESS = 0.05;

  /**
   * The initialiser runs after the superclass constructor, which already calls the bounding-box
   * method; hence the null check there.
   */
  private ScreenState state = ScreenState.DEFAULT;

  public ScreenEntity(class_1299<?> type, class_1937 level) {
    super(type, level);
    this.field_5960 = true;
    this.method_5875(true);
  }

  @Override
  protected void method_5693(class_2945.class_9222 builder) {
    // Registers a default compound so the tracker holds a valid, decodable state before any
    // `setState`.
    builder.method_56912(STATE, toTag(ScreenState.DEFAULT));
  }

  public ScreenState state() {
    return this.state;
  }

  /** Update state, push it to tracking clients and refresh the bounding box. */
  public void setState(ScreenState newState) {
    this.state = newState;
    this.field_6011.method_12778(STATE, toTag(newState));
    // The size or facing may have changed, so the box is rebuilt from the new state.
    this.method_5857(method_33332());
  }

  @Override
  public void method_5674(class_2940<?> key) {
    super.method_5674(key);
    if (STATE.equals(key)) {
      // Decodes on every change of the tracked entry so the local field and box match what was
      // sent.
      this.state = fromTag(this.field_6011.method_12789(STATE));
      this.method_5857(method_33332());
    }
  }

  public class_2350 facing() {
    // The `ScreenFacing` index is used directly as the `Direction` id, so the two orderings must
    // agree.
    return class_2350.method_10143(state.facing().index());
  }

  @Override
  protected class_238 method_33332() {
    // Called from ctor super() before state is set.
    if (state == null) {
      return super.method_33332();
    }
    // The box is centred on the entity position; a 2 x 1 screen facing along Z spans x +/-1, y
    // +/-0.5 and z +/-0.05.
    class_243 center = this.method_19538();
    double hw = state.width() / 2.0;
    double hh = state.height() / 2.0;
    // The thin dimension follows the facing axis. On X, the width runs along Z; on Y, the width
    // runs along X and the height along Z.
    return switch (facing().method_10166()) {
      case field_11051 -> new class_238(
          center.field_1352 - hw, center.field_1351 - hh, center.field_1350 - THICKNESS,
          center.field_1352 + hw, center.field_1351 + hh, center.field_1350 + THICKNESS);
      case field_11048 -> new class_238(
          center.field_1352 - THICKNESS, center.field_1351 - hh, center.field_1350 - hw,
          center.field_1352 + THICKNESS, center.field_1351 + hh, center.field_1350 + hw);
      case field_11052 -> new class_238(
          center.field_1352 - hw, center.field_1351 - THICKNESS, center.field_1350 - hh,
          center.field_1352 + hw, center.field_1351 + THICKNESS, center.field_1350 + hh);
    };
  }

  @Override
  public void method_5773() {
    // A screen never moves.
    this.method_18799(class_243.field_1353);
  }

  @Override
  public boolean method_5863() {
    // Returning true lets players target the screen, which the interact and attack handlers below
    // depend on.
    return true;
  }

  @Override
  public boolean method_5810() {
    return false;
  }

  // ========== reference safety ==========

  @Override
  public boolean method_61113(class_1937 from, class_1937 to) {
    return false; // a screen never crosses dimensions
  }

  // ========== interaction ==========

  @Override
  public boolean method_5640(double distanceSquared) {
    // Compared against the squared distance, so 96 blocks becomes 9216 and no square root is
    // needed.
    return distanceSquared < 96.0 * 96.0; // render range
  }

  @Override
  public class_1269 method_5688(class_1657 player, class_1268 hand) {
    // Only the placer item opens the config screen.
    if (!(player.method_5998(hand).method_7909() instanceof ScreenPlacerItem)) {
      // Any other item passes, leaving the interaction to other handlers.
      return class_1269.field_5811;
    }
    if (method_37908().field_9236) {
      ClientHooks.openConfig(this);
    }
    // The result differs by side: the client reports success and the server consumes the action.
    return class_1269.method_29236(method_37908().field_9236);
  }

  @Override
  public boolean method_5643(class_1282 source, float amount) {
    // Damage is handled only on the server and only when the source entity is a server player;
    // every other case leaves the screen untouched.
    if (method_37908().field_9236 || !(source.method_5529() instanceof class_3222 player)) {
      return false;
    }
    // The placer must be in the main hand, not just the hand that attacked.
    if (!(player.method_6047().method_7909() instanceof ScreenPlacerItem)) {
      return false;
    }
    if (!canBeEditedBy(player)) {
      player.method_7353(class_2561.method_43471("webdisplayimproved.placer.denied"), true);
      return false;
    }
    // Removes the entity outright; the damage amount is never used.
    this.method_31472();
    player.method_7353(class_2561.method_43471("webdisplayimproved.placer.removed"), true);
    return true;
  }

  public boolean canBeEditedBy(class_3222 player) {
    // Passes the owner, the player's UUID, whether the player has permission level 2, and the
    // squared distance from the player to the screen.
    return ScreenRules.canEdit(
        state.owner(),
        player.method_5667(),
        player.method_5687(2),
        player.method_5707(method_19538()));
  }

  // ========== persistence ==========

  @Override
  protected void method_5749(class_2487 tag) {
    // Loading goes through `setState`, so the tracked data and the bounding box are refreshed as
    // well.
    setState(fromTag(tag));
  }

  @Override
  protected void method_5652(class_2487 tag) {
    // The encoded state is merged into the entity's save tag, not stored under a sub-key.
    tag.method_10543(toTag(state));
  }

  // ========== NBT codec (shared by synced data + save) ==========

  static class_2487 toTag(ScreenState screenState) {
    class_2487 tag = new class_2487();
    tag.method_10582("Url", screenState.url());
    tag.method_10548("Width", screenState.width());
    tag.method_10548("Height", screenState.height());
    tag.method_10569("Facing", screenState.facing().index());
    // The mode is stored as a web flag.
    tag.method_10556("IsWeb", screenState.mode() == ScreenMode.WEB);
    tag.method_10556("KeepAspectRatio", screenState.keepAspectRatio());
    tag.method_10569("Volume", screenState.volume());
    tag.method_10556("KeepAlive", screenState.keepAlive());
    // A null owner is omitted, and `fromTag` turns a missing `Owner` back into null.
    if (screenState.owner() != null) {
      tag.method_25927("Owner", screenState.owner());
    }
    return tag;
  }

  static ScreenState fromTag(class_2487 tag) {
    UUID owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
    return new ScreenState(
        tag.method_10558("Url"),
        tag.method_10545("Width") ? tag.method_10583("Width") : 1.0f,
        tag.method_10545("Height") ? tag.method_10583("Height") : 1.0f,
        ScreenFacing.byIndex(tag.method_10550("Facing")),
        // Only an explicit IsWeb=false makes an image screen; a missing flag means web.
        tag.method_10545("IsWeb") && !tag.method_10577("IsWeb")
            ? ScreenMode.IMAGE : ScreenMode.WEB,
        tag.method_10577("KeepAspectRatio"),
        tag.method_10545("Volume") ? tag.method_10550("Volume") : ScreenState.DEFAULT_VOLUME,
        owner,
        tag.method_10577("KeepAlive"));
  }

}

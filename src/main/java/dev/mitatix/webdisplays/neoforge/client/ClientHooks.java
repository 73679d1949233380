/*
 * Gives common code one place to call into client-only classes. Each method only forwards its
 * call, to the placer preview or to a new config screen.
 */
package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Client-side actions called from common code. */
public final class ClientHooks {
  private ClientHooks() {}

  public static void placerClick(Vec3 hit, Direction face) {
    PlacerPreview.onClick(hit, face);
  }

  public static void openConfig(ScreenEntity screen) {
    Minecraft.getInstance().setScreen(new ScreenConfigScreen(screen));
  }
}

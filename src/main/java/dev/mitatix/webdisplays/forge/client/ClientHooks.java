package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Entry points into client-only code. */
public final class ClientHooks {
  private ClientHooks() {
  }

  /**
   * Forwards a placer click, with its hit point and face, to the preview.
   */
  public static void placerClick(Vec3 hit, Direction face) {
    PlacerPreview.onClick(hit, face);
  }

  /** Opens the config screen for a screen entity. */
  public static void openConfig(ScreenEntity screen) {
    Minecraft.m_91087_().m_91152_(new ScreenConfigScreen(screen));
  }
}

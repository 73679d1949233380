package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;

/// Entry points into client-only code.
public final class ClientHooks {
  /**
   * Static entry points only; never instantiated.
   */
  private ClientHooks () {}
  
  /// A click with a held [dev.mitatix.webdisplays.fabric.item.ScreenPlacerItem],
  /// forwarded to the placement preview.
  public static void placerClick (class_243 hit, class_2350 face) {
    PlacerPreview.onClick(hit, face);
  }
  
  /// Opens the configuration screen of a screen entity.
  public static void openConfig (ScreenEntity screen) {
    // Replaces whatever screen is currently open.
    class_310.method_1551().method_1507(new ScreenConfigScreen(screen));
  }
}

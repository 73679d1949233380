// Stand-in for Fabric API's KeyBindingHelper: registers a mod's key mapping with the game.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
  private KeyBindingHelper() {}

  public static class_304 registerKeyBinding(class_304 mapping) {
    class_304.register(mapping);
    return mapping;
  }
}

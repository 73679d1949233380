// Stand-in for Mod Menu's "modmenu" entrypoint interface.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
  /**
   * Abstract here, where Mod Menu gives it a default that builds no screen.
   */
  ConfigScreenFactory<?> getModConfigScreenFactory();
}

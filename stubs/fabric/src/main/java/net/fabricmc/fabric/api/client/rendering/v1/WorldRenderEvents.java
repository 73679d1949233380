// Stand-in for Fabric API's WorldRenderEvents: the stage after translucent terrain.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
  public static final Event<AfterTranslucent> AFTER_TRANSLUCENT =
      new Event<>(listeners -> context -> listeners.forEach(l -> l.afterTranslucent(context)));

  private WorldRenderEvents() {}

  /** Runs after translucent terrain is drawn. */
  public interface AfterTranslucent {
    void afterTranslucent(WorldRenderContext context);
  }
}

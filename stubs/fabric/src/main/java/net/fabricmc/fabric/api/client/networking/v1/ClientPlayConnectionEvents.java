// Stand-in for Fabric API's ClientPlayConnectionEvents: leaving a server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
  public static final Event<Disconnect> DISCONNECT =
      new Event<>(listeners -> (handler, client) -> listeners.forEach(l -> l.onPlayDisconnect(handler, client)));

  private ClientPlayConnectionEvents() {}

  /** The client left a server; {@code handler} is the connection that closed. */
  public interface Disconnect {
    void onPlayDisconnect(Object handler, class_310 client);
  }
}

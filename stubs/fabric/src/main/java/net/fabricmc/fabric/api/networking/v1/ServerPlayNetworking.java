// Stand-in for Fabric API's ServerPlayNetworking: the server's receiver of each payload type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
  private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

  private ServerPlayNetworking() {}

  public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
    return RECEIVERS.putIfAbsent(type, handler) == null;
  }

  /** Hands a payload that arrived from {@code player} to its receiver, as the network thread does. */
  @SuppressWarnings("unchecked")
  public static void receive(class_8710 payload, class_3222 player) {
    PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
    if (handler == null) {
      throw new IllegalStateException("No receiver for " + payload.method_56479().id());
    }
    // The handler runs on the calling thread; Fabric runs play payload handlers on the server
    // thread.
    handler.receive(payload, new Context(player));
  }

  /** Handles one received payload. */
  public interface PlayPayloadHandler<T extends class_8710> {
    void receive(T payload, Context context);
  }

  /** The sending player and their server. */
  public record Context(class_3222 player) {
    public MinecraftServer server() {
      return player.server();
    }
  }
}

// Stand-in for Fabric API's ClientPlayNetworking: sends a payload through its registered codec to
// the server player of the current connection.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
  private static volatile class_3222 connection;

  private ClientPlayNetworking() {}

  /** Joins the client to a server as {@code player} (null when disconnected). */
  public static void connect(class_3222 player) {
    connection = player;
  }

  public static void send(class_8710 payload) {
    class_3222 player = connection;
    if (player == null) {
      throw new IllegalStateException("Cannot send " + payload.method_56479().id() + " while not connected");
    }
    class_9139<class_2540, class_8710> codec = PayloadTypeRegistry.playC2S().codec(payload.method_56479());
    if (codec == null) {
      throw new IllegalArgumentException("Payload type not registered: " + payload.method_56479().id());
    }
    class_2540 buf = new class_2540();
    codec.encode(buf, payload);
    // The payload is decoded at once and handled on this thread before send returns; Fabric sends
    // it over the connection, so the server handles it later.
    class_8710 received = codec.decode(buf);
    if (buf.readableBytes() > 0) {
      throw new IllegalStateException(buf.readableBytes() + " bytes left unread in " + payload.method_56479().id());
    }
    ServerPlayNetworking.receive(received, player);
  }
}

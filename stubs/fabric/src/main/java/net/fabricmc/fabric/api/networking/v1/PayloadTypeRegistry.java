// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each client-to-server payload type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
  private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();

  private final Map<class_8710.class_9154<?>, class_9139<class_2540, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

  private PayloadTypeRegistry() {}

  public static PayloadTypeRegistry playC2S() {
    return PLAY_C2S;
  }

  /**
   * Returns nothing here; Fabric's register returns the registered payload type.
   */
  public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<class_2540, T> codec) {
    if (codecs.putIfAbsent(type, codec) != null) {
      throw new IllegalArgumentException("Payload type already registered: " + type.id());
    }
  }

  @SuppressWarnings("unchecked")
  public class_9139<class_2540, class_8710> codec(class_8710.class_9154<?> type) {
    return (class_9139<class_2540, class_8710>) codecs.get(type);
  }
}

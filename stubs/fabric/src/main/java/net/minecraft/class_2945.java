// Stand-in for Minecraft's entity data tracker (intermediary class_2945): the synched values of one
// entity; a change calls the entity's update hook and reaches its client copy, whose hook runs too.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
  private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

  private final class_1297 owner;
  private final Map<class_2940<?>, Object> values;

  private class_2945(class_1297 owner, Map<class_2940<?>, Object> values) {
    this.owner = owner;
    this.values = values;
  }

  public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> type, class_2943<T> handler) {
    // Ids count from 1 for each class on its own, while Minecraft continues after the ids of the
    // superclass, starting from 0, and throws once an id passes 254.
    int id = NEXT_IDS.merge(type, 1, Integer::sum);
    return new class_2940<>(id, handler);
  }

  public <T> void method_12778(class_2940<T> key, T value) {
    if (!values.containsKey(key)) {
      throw new IllegalArgumentException("Unregistered " + key + " for " + owner);
    }
    if (Objects.equals(values.get(key), value)) {
      return;
    }
    values.put(key, value);
    owner.method_5674(key);
    class_1297 copy = owner.clientCopy;
    if (copy != null) {
      copy.field_6011.receive(key, value);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T method_12789(class_2940<T> key) {
    return (T) values.get(key);
  }

  /** A value arriving from the server: stored as a copy, then the entity's hook runs. */
  <T> void receive(class_2940<T> key, T value) {
    values.put(key, key.handler.copier.apply(value));
    owner.method_5674(key);
  }

  @SuppressWarnings("unchecked")
  void sendAllTo(class_2945 copy) {
    values.forEach((key, value) -> copy.receive((class_2940<Object>) key, value));
  }

  /** Stand-in for the tracker builder (intermediary class_9222). */
  public static final class class_9222 {
    private final class_1297 owner;
    private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

    class_9222(class_1297 owner) {
      this.owner = owner;
    }

    public <T> class_9222 method_56912(class_2940<T> key, T value) {
      values.put(key, value);
      return this;
    }

    class_2945 build() {
      return new class_2945(owner, values);
    }
  }
}

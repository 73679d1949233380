// Stand-in for Minecraft's level (intermediary class_1937): the entities of a server or a client
// level by id. A server level mirrored to a client level spawns and removes client copies there.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
  public final boolean field_9236;
  private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
  private class_1937 clientLevel;

  public class_1937(boolean isClient) {
    this.field_9236 = isClient;
  }

  /** Tracks this server level's entities in {@code clientLevel} (null stops tracking). */
  public void mirrorTo(class_1937 clientLevel) {
    this.clientLevel = clientLevel;
    if (clientLevel != null) {
      entities.values().forEach(this::track);
    }
  }

  /**
   * An entity whose id is already stored replaces the old one, and true is always returned, while
   * Minecraft's server level refuses an entity whose UUID is already present and returns false.
   */
  public boolean method_8649(class_1297 entity) {
    entities.put(entity.method_5628(), entity);
    if (clientLevel != null) {
      track(entity);
    }
    return true;
  }

  private void track(class_1297 entity) {
    class_1297 copy = entity.type.create(clientLevel);
    copy.copyFrom(entity);
    entity.clientCopy = copy;
    clientLevel.entities.put(copy.method_5628(), copy);
  }

  void remove(class_1297 entity) {
    entities.remove(entity.method_5628());
    if (entity.clientCopy != null) {
      entity.clientCopy.method_31472();
      entity.clientCopy = null;
    }
  }

  public class_1297 method_8469(int id) {
    return entities.get(id);
  }

  public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
    List<T> found = new ArrayList<>();
    for (class_1297 e : entities.values()) {
      if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
        found.add(type.cast(e));
      }
    }
    return found;
  }

  public Iterable<class_1297> method_18112() {
    return new ArrayList<>(entities.values());
  }

  /** One game tick of every entity. */
  public void tick() {
    for (class_1297 e : method_18112()) {
      e.method_5773();
    }
  }
}

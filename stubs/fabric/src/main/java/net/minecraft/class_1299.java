// Stand-in for Minecraft's entity type (intermediary class_1299) and its builder: the factory and
// the size an entity of the type is made with.
package net.minecraft;

public final class class_1299<T extends class_1297> {
  /** Makes an entity of the type in a level. */
  public interface Factory<T extends class_1297> {
    T create(class_1299<T> type, class_1937 level);
  }

  private final Factory<T> factory;
  final String name;
  final float width;
  final float height;
  final int trackingRange;
  final int updateInterval;
  final boolean fireImmune;

  private class_1299(class_1300<T> b, String name) {
    this.factory = b.factory;
    this.name = name;
    this.width = b.width;
    this.height = b.height;
    this.trackingRange = b.trackingRange;
    this.updateInterval = b.updateInterval;
    this.fireImmune = b.fireImmune;
  }

  public T create(class_1937 level) {
    return factory.create(this, level);
  }

  @Override
  public String toString() {
    return String.format(java.util.Locale.ROOT, "%s[%.2fx%.2f, range %d, interval %d%s]",
        name, width, height, trackingRange, updateInterval, fireImmune ? ", fire immune" : "");
  }

  /** Stand-in for the entity type builder (intermediary class_1300). */
  public static final class class_1300<T extends class_1297> {
    private final Factory<T> factory;
    private float width = 0.6f;
    private float height = 1.8f;
    private int trackingRange = 5;
    private int updateInterval = 3;
    private boolean fireImmune;

    private class_1300(Factory<T> factory) {
      this.factory = factory;
    }

    /**
     * The spawn group argument is ignored here, while Minecraft's builder keeps it as the entity
     * type's spawn group.
     */
    public static <T extends class_1297> class_1300<T> method_5903(Factory<T> factory, class_1311 group) {
      return new class_1300<>(factory);
    }

    public class_1300<T> method_17687(float width, float height) {
      this.width = width;
      this.height = height;
      return this;
    }

    public class_1300<T> method_27299(int range) {
      this.trackingRange = range;
      return this;
    }

    public class_1300<T> method_27300(int interval) {
      this.updateInterval = interval;
      return this;
    }

    public class_1300<T> method_19947() {
      this.fireImmune = true;
      return this;
    }

    public class_1299<T> method_5905(String name) {
      return new class_1299<>(this, name);
    }
  }
}

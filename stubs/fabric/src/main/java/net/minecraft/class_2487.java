// Stand-in for Minecraft's NBT compound (intermediary class_2487): named values in a map.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_2487 {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void method_10582(String key, String value) {
    values.put(key, value);
  }

  public void method_10548(String key, float value) {
    values.put(key, value);
  }

  public void method_10569(String key, int value) {
    values.put(key, value);
  }

  public void putDouble(String key, double value) {
    values.put(key, value);
  }

  public void method_10556(String key, boolean value) {
    values.put(key, (byte) (value ? 1 : 0));
  }

  public void method_25927(String key, UUID value) {
    // Keeps the UUID object itself, where the game's compound stores it as an array of four ints,
    // so method_25928 finds only UUIDs put here.
    values.put(key, value);
  }

  /** Copies every entry of {@code other} into this compound. */
  public class_2487 method_10543(class_2487 other) {
    values.putAll(other.values);
    return this;
  }

  public boolean method_10545(String key) {
    return values.containsKey(key);
  }

  public boolean method_25928(String key) {
    return values.get(key) instanceof UUID;
  }

  public UUID method_25926(String key) {
    return (UUID) values.get(key);
  }

  public String method_10558(String key) {
    return values.get(key) instanceof String s ? s : "";
  }

  public float method_10583(String key) {
    return values.get(key) instanceof Number n ? n.floatValue() : 0f;
  }

  public int method_10550(String key) {
    return values.get(key) instanceof Number n ? n.intValue() : 0;
  }

  public double getDouble(String key) {
    return values.get(key) instanceof Number n ? n.doubleValue() : 0;
  }

  public boolean method_10577(String key) {
    return values.get(key) instanceof Number n && n.byteValue() != 0;
  }

  public class_2487 copy() {
    return new class_2487().method_10543(this);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof class_2487 other && values.equals(other.values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return values.toString();
  }
}

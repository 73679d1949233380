// Stand-in for Minecraft's tracked data key (intermediary class_2940).
package net.minecraft;

public final class class_2940<T> {
  final int id;
  final class_2943<T> handler;

  class_2940(int id, class_2943<T> handler) {
    this.id = id;
    this.handler = handler;
  }

  @Override
  public String toString() {
    return "TrackedData#" + id;
  }
}

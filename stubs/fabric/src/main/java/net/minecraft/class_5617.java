// Stand-in for Minecraft's entity renderer factory (intermediary class_5617) and its context
// (class_5618).
package net.minecraft;

public interface class_5617<T extends class_1297> {
  class_897<T> create(class_5618 context);

  /** Stand-in for the renderer factory context (intermediary class_5618). */
  final class class_5618 {}
}

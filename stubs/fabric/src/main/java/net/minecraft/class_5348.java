// Stand-in for Minecraft's string-visitable text (intermediary class_5348).
package net.minecraft;

public interface class_5348 {
  String getString();
}

// Stand-in for Minecraft's key mapping (intermediary class_304): presses of its key, once the
// mapping is registered, queue up until read.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
  private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

  private final int code;
  private int timesPressed;

  /**
   * The name, type and category are ignored, and presses reach the mapping only after register,
   * while Minecraft's key mapping registers itself in its constructor.
   */
  public class_304(String name, class_3675.class_307 type, int code, String category) {
    this.code = code;
  }

  /** Adds a mapping to the ones the keyboard reaches. */
  public static void register(class_304 mapping) {
    REGISTERED.add(mapping);
  }

  /** A key press from the keyboard. */
  public static void onKeyPressed(int code) {
    for (class_304 mapping : REGISTERED) {
      if (mapping.code == code) {
        mapping.timesPressed++;
      }
    }
  }

  public boolean method_1436() {
    if (timesPressed == 0) {
      return false;
    }
    timesPressed--;
    return true;
  }

  /** The bound key's name, e.g. "R". */
  public class_2561 method_16007() {
    return class_2561.of(code >= 32 && code < 128 ? String.valueOf((char) code) : "key " + code);
  }
}

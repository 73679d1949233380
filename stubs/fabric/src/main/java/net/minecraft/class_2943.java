// Stand-in for Minecraft's tracked data handlers (intermediary class_2943): how a value is copied
// when it is sent to the client.
package net.minecraft;

import java.util.function.UnaryOperator;

public final class class_2943<T> {
  public static final class_2943<class_2487> field_13318 = new class_2943<>(class_2487::copy);

  final UnaryOperator<T> copier;

  private class_2943(UnaryOperator<T> copier) {
    this.copier = copier;
  }
}

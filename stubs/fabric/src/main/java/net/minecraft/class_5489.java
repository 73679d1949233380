// Stand-in for Minecraft's multi-line text (intermediary class_5489): a text wrapped at word
// boundaries to a pixel width.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5489 {
  public static final class_5489 field_26528 = new class_5489(List.of());

  private final List<String> lines;

  private class_5489(List<String> lines) {
    this.lines = lines;
  }

  public static class_5489 method_30890(class_327 font, class_5348 text, int width) {
    List<String> lines = new ArrayList<>();
    String line = "";
    for (String word : text.getString().split(" ")) {
      String longer = line.isEmpty() ? word : line + " " + word;
      // A word wider than the width stays whole on its own line; Minecraft's wrapping splits it.
      if (!line.isEmpty() && font.width(longer) > width) {
        lines.add(line);
        line = word;
      } else {
        line = longer;
      }
    }
    if (!line.isEmpty()) {
      lines.add(line);
    }
    return new class_5489(lines);
  }

  public void method_30889(class_332 context, int centerX, int y, int lineHeight, int color) {
    for (String line : lines) {
      context.method_27534(null, class_2561.of(line), centerX, y, color);
      y += lineHeight;
    }
  }
}

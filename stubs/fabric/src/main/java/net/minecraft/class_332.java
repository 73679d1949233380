// Stand-in for Minecraft's GUI draw context (intermediary class_332): records the text and fills
// it is given.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
  public final List<String> texts = new ArrayList<>();
  public int fills;

  /**
   * Only records the string; Minecraft draws it centred.
   */
  public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
    texts.add(text.getString());
  }

  public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
    texts.add(text.getString());
  }

  public void method_25294(int x1, int y1, int x2, int y2, int color) {
    fills++;
  }
}

// Stand-in for Minecraft's mutable text (intermediary class_5250): a text with formatting codes.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_5250 extends class_2561 {
  public final List<class_124> formatting = new ArrayList<>();

  class_5250(String key, Object[] args, boolean literal) {
    super(key, args, literal);
  }

  public class_5250 method_27692(class_124 format) {
    formatting.add(format);
    return this;
  }

  public class_5250 method_27695(class_124... formats) {
    formatting.addAll(Arrays.asList(formats));
    return this;
  }
}

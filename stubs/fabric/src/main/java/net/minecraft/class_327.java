// Stand-in for Minecraft's font (intermediary class_327): text widths, 6 pixels a character.
package net.minecraft;

public class class_327 {
  public int method_27525(class_5348 text) {
    return width(text.getString());
  }

  public int width(String text) {
    return text.length() * 6;
  }
}

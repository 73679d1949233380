// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (official names): records the text a
// screen draws; nothing is rasterised.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** Each drawn text, as "x,y: text". */
    public final List<String> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        texts.add(x + "," + y + ": " + text.getString());
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }
}

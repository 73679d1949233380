// Stand-in for the game's GuiGraphics: records the texts it is given; fills draw nothing; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
        return x + font.m_92852_(text);
    }

    /**
     * Draws nothing here; the game fills the rectangle with the colour.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public List<String> texts() {
        return texts;
    }
}

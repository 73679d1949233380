// Stand-in for the game's MultiLineLabel: a text cut into lines of a width; records its lines when drawn.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MultiLineLabel {
    public static final MultiLineLabel f_94331_ = new MultiLineLabel(null, List.of());

    private final Font font;
    private final List<Component> lines;

    private MultiLineLabel(Font font, List<Component> lines) {
        this.font = font;
        this.lines = lines;
    }

    public static MultiLineLabel m_94341_(Font font, Component text, int width) {
        List<Component> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Only spaces break lines here, and a word wider than the width stays whole; the game's
        // splitter also breaks at newlines and inside long words.
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && font.m_92852_(Component.literal(line + " " + word)) > width) {
                lines.add(Component.literal(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) lines.add(Component.literal(line.toString()));
        return new MultiLineLabel(font, lines);
    }

    public void m_6514_(GuiGraphics g, int x, int y, int lineHeight, int color) {
        for (int i = 0; i < lines.size(); i++) g.m_280653_(font, lines.get(i), x, y + i * lineHeight, color);
    }
}

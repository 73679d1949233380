// Stand-in for Minecraft's net.minecraft.client.gui.components.MultiLineLabel (official names): text wrapped to a
// width.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MultiLineLabel {
    public static final MultiLineLabel EMPTY = new MultiLineLabel(null, List.of());

    private final Font font;
    private final List<String> lines;

    private MultiLineLabel(Font font, List<String> lines) {
        this.font = font;
        this.lines = lines;
    }

    public static MultiLineLabel create(Font font, Component text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than maxWidth stays whole on its own line; the game's wrapping breaks
            // such words.
            if (line.length() > 0 && font.width(line + " " + word) > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(line.toString());
        return new MultiLineLabel(font, lines);
    }

    public void renderCentered(GuiGraphics g, int x, int y, int lineHeight, int color) {
        for (String line : lines) {
            g.drawCenteredString(font, Component.literal(line), x, y, color);
            y += lineHeight;
        }
    }
}

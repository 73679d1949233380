// Stand-in for the game's Font: a fixed 6 pixels a character; nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    /**
     * Fixed 6 per character; the game sums each glyph's own width.
     */
    public int m_92852_(Component text) {
        return text.getString().length() * 6;
    }
}

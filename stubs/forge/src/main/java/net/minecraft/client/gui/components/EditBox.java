// Stand-in for the game's EditBox: a one-line text field that takes typed text, Backspace and Ctrl+A.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean allSelected;

    private static final Font FONT = new Font();

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
    }

    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String m_94155_() {
        return value;
    }

    @Override
    public void render(GuiGraphics g) {
        g.m_280430_(FONT, Component.literal(value), x + 4, y + (height - 8) / 2, 0xE0E0E0);
    }

    @Override
    public void onClick(double mx, double my) {
        allSelected = false;
    }

    /**
     * Only Ctrl+A and Backspace are handled, with no cursor; the game also moves a cursor and
     * handles Delete, Home, End and the clipboard.
     */
    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!m_93696_()) return false;
        if (key == GLFW.GLFW_KEY_A && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            allSelected = true;
            return true;
        }
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            value = allSelected || value.isEmpty() ? "" : value.substring(0, value.length() - 1);
            allSelected = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!m_93696_() || c < ' ') return false;
        if (allSelected) value = "";
        allSelected = false;
        if (value.length() < maxLength) value += c;
        return true;
    }
}

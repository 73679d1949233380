// Stand-in for the game's Screen: a titled GUI holding widgets; mouse, keys and text go to the
// widget under the cursor or in focus, Escape closes it.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public List<AbstractWidget> widgets() {
        return widgets;
    }

    /** Called by the client when the screen opens or the window resizes. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = new Font();
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_264313_(AbstractWidget widget) {
        setFocused(widget);
    }

    private void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public void m_7861_() {
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.render(g);
    }

    /**
     * Escape always closes here and Tab does nothing; the game first asks whether the screen
     * closes on Escape, and moves focus with Tab and arrows.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean m_5534_(char c, int modifiers) {
        return focused != null && focused.charTyped(c, modifiers);
    }

    public void m_94757_(double mouseX, double mouseY) {
    }

    /**
     * Only the left button is passed on here, and the widget's own click check is skipped; the
     * game offers every button to each child and focuses the first that accepts.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : widgets) {
            if (button == 0 && w.isMouseOver(mouseX, mouseY)) {
                setFocused(w);
                dragging = w;
                w.onClick(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = null;
        return false;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging == null) return false;
        dragging.onDrag(mouseX, mouseY);
        return true;
    }

    /**
     * Always false here; the game passes the scroll to the widget under the cursor.
     */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    public static boolean m_96638_() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean m_96637_() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean m_96639_() {
        return InputConstants.isKeyDown(GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT);
    }
}

/*
 * Captures all input for one screen entity and forwards it to that entity's browser. Key presses,
 * key releases and typed characters go through the shared InputModel (ClientScreens.INPUT), which
 * may turn one GLFW event into several browser key events. Mouse moves, clicks, drags and wheel
 * turns are sent at the browser pixel that ClientScreens.pixelUnderCursor returns. The browser is
 * looked up by entity id on every event, so events do nothing when it is absent. INPUT tracks held
 * mouse buttons across screens, which is why closing this screen resets them.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.input.BrowserKeyEvent;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Captures keyboard/mouse input and forwards it to the screen's browser.
 * The mouse position is the browser pixel under the cursor, as given by
 * {@link ClientScreens#pixelUnderCursor}.
 */
public class InteractionScreen extends Screen {

    /**
     * Two clicks of the same button less than 400 ms apart raise the count, and each gap is
     * measured from the previous click; for example, clicks at 0, 300 and 650 ms get counts 1, 2
     * and 3.
     */
    private static final long DOUBLE_CLICK_MILLIS = 400;
    private static final InputModel INPUT = ClientScreens.INPUT;

    private final ScreenEntity screen;
    /**
     * These hold the last browser pixel under the cursor and are reused when no new pixel is
     * found, for example for the mouse-leave on close and for a release made off the screen.
     */
    private int lastX, lastY;

    // Double-click detection: repeated clicks of the same button within
    // DOUBLE_CLICK_MILLIS increase the click count sent to the browser.
    private long lastClickTime;
    private int lastClickButton = -1;
    private int clickCount;

    public InteractionScreen(ScreenEntity screen) {
        super(Component.m_237119_());
        this.screen = screen;
    }

    private ScreenBrowser browser() {
        return ClientScreens.browserFor(screen.m_19879_());
    }

    @Override
    protected void m_7856_() {
        // Marks this entity as the one being interacted with before focusing its browser; m_7861_
        // undoes both.
        ClientScreens.setInteracting(screen.m_19879_());
        ScreenBrowser b = browser();
        if (b != null) b.setFocus(true);
    }

    @Override
    public void m_7861_() {
        ScreenBrowser b = browser();
        if (b != null) {
            b.sendMouseLeave(lastX, lastY, 0);
            b.setFocus(false);
        }
        // Clear the held mouse buttons so no button stays pressed after
        // the screen closes.
        INPUT.resetMouseButtons();
        ClientScreens.setInteracting(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // --- Keyboard ---

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is the only key that is not forwarded: it closes this screen instead, so the
        // player can always leave interaction mode.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        // glfwGetKeyName gives the layout-dependent key name and returns null for keys that have
        // no printable name.
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_PRESS,
                modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true; // consume the event
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_RELEASE,
                modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        send(INPUT.onChar(c, modifiers));
        return true;
    }

    private void send(List<BrowserKeyEvent> events) {
        ScreenBrowser b = browser();
        if (b == null) return;
        for (BrowserKeyEvent e : events) {
            b.sendKey(e);
        }
    }

    // --- Souris ---

    /** Updates lastX/lastY from the pixel under the cursor. Returns false
     *  when there is none; no mouse event must be sent in that case. */
    private boolean updateCursor() {
        int[] px = ClientScreens.pixelUnderCursor(screen);
        if (px == null) return false;
        lastX = px[0];
        lastY = px[1];
        return true;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        ScreenBrowser b = browser();
        // A move off the screen sends nothing, so the browser keeps the last pixel it received.
        if (b != null && updateCursor()) {
            b.sendMouseMove(lastX, lastY, INPUT.mouseFlags(currentMods()));
        }
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags reuse the move path, and the drag deltas and button arguments are ignored.
        m_94757_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        ScreenBrowser b = browser();
        int cefButton = InputModel.cefMouseButton(button);
        if (b != null && updateCursor()) {
            // A button with no CEF equivalent sends no click; index 3 goes back and index 4 goes
            // forward in history, and any other such button is swallowed.
            if (cefButton < 0) {
                if (button == 3) b.goBack();
                if (button == 4) b.goForward();
                return true;
            }
            // Press/release pairs with an increasing count (double-click).
            long now = Util.m_137550_();
            // The count resets to 1 when the button differs from the last one or the gap reaches
            // DOUBLE_CLICK_MILLIS.
            clickCount = (button == lastClickButton
                    && now - lastClickTime < DOUBLE_CLICK_MILLIS)
                    ? clickCount + 1 : 1;
            lastClickTime = now;
            lastClickButton = button;
            INPUT.onMouseButton(button, true);
            b.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()),
                    cefButton, false, clickCount);
            return true;
        }
        return true; // Interaction mode: events consumed, not forwarded
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        ScreenBrowser b = browser();
        int cefButton = InputModel.cefMouseButton(button);
        // The release is recorded even with no browser or an unmapped button, so INPUT never keeps
        // a button held after it has been released.
        INPUT.onMouseButton(button, false);
        if (b != null && cefButton >= 0) {
            // The result is ignored on purpose: off the screen, the release goes to the last known
            // pixel so the browser still sees the button come up. Math.max keeps the count at
            // least 1 if no press was seen.
            updateCursor();
            b.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()),
                    cefButton, true, Math.max(1, clickCount));
            return true;
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        ScreenBrowser b = browser();
        if (b != null && updateCursor()) {
            int mods = currentMods();
            int d = InputModel.wheelDelta(delta);
            // Shift turns vertical scrolling into horizontal scrolling.
            if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) {
                b.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), d, 0);
            } else {
                b.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), 0, d);
            }
        }
        return true;
    }

    /**
     * Rebuilds the GLFW modifier bits from the live keyboard state, because these mouse callbacks
     * receive no modifiers; for example, Shift with Ctrl gives 1 | 2 = 3.
     */
    private static int currentMods() {
        int mods = 0;
        if (m_96638_()) mods |= GLFW.GLFW_MOD_SHIFT;
        if (m_96637_()) mods |= GLFW.GLFW_MOD_CONTROL;
        if (m_96639_()) mods |= GLFW.GLFW_MOD_ALT;
        return mods;
    }

    // --- Rendu ---

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Component hint = Component.m_237115_("webdisplayimproved.interact.hint");
        int w = this.f_96547_.m_92852_(hint);
        // Centres the hint horizontally, 20 pixels above the bottom edge. The half-transparent
        // black backdrop extends 4 pixels to each side of the text and runs from 3 above to 11
        // below its top.
        int x = (this.f_96543_ - w) / 2;
        int y = this.f_96544_ - 20;
        g.m_280509_(x - 4, y - 3, x + w + 4, y + 11, 0x80000000);
        g.m_280430_(this.f_96547_, hint, x, y, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}

/*
 * Full-screen overlay that sends the player's input to the browser of one display entity. The
 * browser is looked up by entity id on every event, so events are dropped while none exists. init
 * marks the display as the one being interacted with and focuses its browser. removed sends a
 * mouse-leave at the last pixel, unfocuses, resets the shared input state and clears the
 * interacting mark. Key events pass through the shared InputModel, which turns each GLFW key into
 * a list of browser key events. Mouse events are mapped to a display pixel first. Every handler
 * returns true, so input never reaches the game.
 */
package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.input.BrowserKeyEvent;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Forwards keyboard and mouse input to the browser of a display without
 * pausing the game, with double-click detection. Escape closes it.
 */
public class InteractionScreen extends Screen {

    /** Window under which two clicks on the same button form a double-click. */
    private static final long DOUBLE_CLICK_MILLIS = 400L;

    /**
     * This InputModel is shared through ClientScreens, so its held-button state outlives this
     * screen; removed resets it for that reason.
     */
    private static final InputModel INPUT = ClientScreens.INPUT;

    /** The display this screen was opened for. */
    private final ScreenEntity screen;

    /** Last hovered display pixel, reused for the mouse-leave sent on close. */
    private int lastX;
    private int lastY;

    /**
     * Time of the last forwarded press, in Util.getMillis units.
     */
    private long lastClickTime;
    /**
     * -1 matches no GLFW button, so the first click always starts a new count of 1.
     */
    private int lastClickButton = -1;
    /**
     * Consecutive presses of one button within the window: 1 for a single click, 2 for a double
     * click, and so on.
     */
    private int clickCount;

    public InteractionScreen(ScreenEntity screen) {
        super(Component.empty());
        this.screen = screen;
    }

    /**
     * May return null if the display has no browser yet or it has gone away, so every caller
     * checks for null.
     */
    private ScreenBrowser browser() {
        return ClientScreens.browserFor(screen.getId());
    }

    @Override
    protected void init() {
        // The interacting mark is set even when no browser exists yet, and it is cleared in
        // removed.
        ClientScreens.setInteracting(screen.getId());
        ScreenBrowser browser = browser();
        if (browser != null) {
            browser.setFocus(true);
        }
    }

    @Override
    public void removed() {
        ScreenBrowser browser = browser();
        if (browser != null) {
            // If the cursor never hovered the display, lastX and lastY are still 0, so the leave
            // is sent at pixel 0,0.
            browser.sendMouseLeave(lastX, lastY, 0);
            browser.setFocus(false);
        }
        // Clears buttons still recorded as held, so a release that happens after the screen closes
        // does not leave one stuck.
        INPUT.resetMouseButtons();
        ClientScreens.setInteracting(null);
    }

    /** The game keeps running while interacting. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ---------------------------------------------------------------- keyboard

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is checked first, so the browser never receives it; onClose leads to removed,
        // which does the cleanup.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // glfwGetKeyName returns null for keys with no printable name; InputModel receives it as
        // is.
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_PRESS, modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_RELEASE, modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        send(INPUT.onChar(c, modifiers));
        return true;
    }

    /**
     * The list may hold zero or several events; all of them are dropped when there is no browser.
     */
    private void send(List<BrowserKeyEvent> events) {
        ScreenBrowser browser = browser();
        if (browser == null) {
            return;
        }
        for (var e : events) {
            browser.sendKey(e);
        }
    }

    // ------------------------------------------------------------------- mouse

    /** Updates the hovered pixel; {@code false} when there is none. */
    private boolean updateCursor() {
        // null when the cursor is not over the display. lastX and lastY then keep their previous
        // values.
        int[] px = ClientScreens.pixelUnderCursor(screen);
        if (px == null) {
            return false;
        }
        lastX = px[0];
        lastY = px[1];
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        ScreenBrowser browser = browser();
        if (browser != null && updateCursor()) {
            browser.sendMouseMove(lastX, lastY, INPUT.mouseFlags(currentMods()));
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags are forwarded as plain moves.
        mouseMoved(mouseX, mouseY);
        return true;
    }

    /** Always consumes the click. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        ScreenBrowser browser = browser();
        // Negative for GLFW buttons that have no browser equivalent.
        int cefButton = InputModel.cefMouseButton(button);

        if (browser != null && updateCursor()) {
            // Buttons with no browser mapping are never sent as clicks. Only buttons 3 and 4 act,
            // as back and forward, and any others are swallowed.
            if (cefButton < 0) {
                // Side buttons navigate back / forward.
                if (button == 3) {
                    browser.goBack();
                }
                if (button == 4) {
                    browser.goForward();
                }
                return true;
            }

            long now = Util.getMillis();
            // Same button within 400 ms adds one, otherwise the count restarts. Example: left
            // presses at 1000, 1300 and 1650 give 1, 2, 3 (gaps of 300 and 350); the next at 2100
            // gives 1 (gap of 450). A different button always gives 1.
            clickCount = (button == lastClickButton && now - lastClickTime < DOUBLE_CLICK_MILLIS)
                    ? clickCount + 1 : 1;
            lastClickTime = now;
            lastClickButton = button;

            // The press is recorded in the shared INPUT before the flags are read for the click
            // event.
            INPUT.onMouseButton(button, true);
            browser.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()),
                    cefButton, false, clickCount);
            return true;
        }
        // No browser or cursor off the display: the click is swallowed without being forwarded.
        return true; // still a click intended for the screen
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        ScreenBrowser browser = browser();
        int cefButton = InputModel.cefMouseButton(button);
        // The release is recorded unconditionally, so the shared state drops the button even when
        // nothing is forwarded.
        INPUT.onMouseButton(button, false);
        if (browser != null && cefButton >= 0) {
            // The result is ignored, so a release off the display is sent at the last hovered
            // pixel and the browser still gets a matching button-up.
            updateCursor();
            browser.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()),
                    cefButton, true, Math.max(1, clickCount));
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        ScreenBrowser browser = browser();
        if (browser != null && updateCursor()) {
            int mods = currentMods();
            // Only the vertical wheel amount is used; scrollX is ignored.
            int d = InputModel.wheelDelta(delta);
            // Shift scrolls horizontally.
            if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) {
                browser.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), d, 0);
            } else {
                browser.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), 0, d);
            }
        }
        return true;
    }

    /** GLFW modifier bits. */
    private static int currentMods() {
        // Mouse callbacks carry no modifier argument, so the bits are read from the current
        // keyboard state.
        int m = 0;
        if (Screen.hasShiftDown())
            m |= GLFW.GLFW_MOD_SHIFT;
        if (Screen.hasControlDown())
            m |= GLFW.GLFW_MOD_CONTROL;
        if (Screen.hasAltDown())
            m |= GLFW.GLFW_MOD_ALT;
        return m;
    }

    // ------------------------------------------------------------------ render

    /** No dark overlay: the world stays visible behind the screen. */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Component hint = Component.translatable("webdisplayimproved.interact.hint");
        int w = font.width(hint);
        int x = (width - w) / 2;
        int y = height - 20;
        // Half-transparent black backing, 4 px wider on each side, 3 px above the text and to 11
        // px below its top. Example: hint width 100 on a 400-wide screen gives x = 150 and a box
        // from 146 to 254.
        g.fill(x - 4, y - 3, x + w + 4, y + 11, 0x80000000);
        g.drawString(font, hint, x, y, 0xFFFFFF);
        // Called after the hint, so any child widgets are drawn over it.
        super.render(g, mouseX, mouseY, partialTick);
    }
}

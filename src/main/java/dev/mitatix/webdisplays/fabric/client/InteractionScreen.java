/*
 * Forwards the player's keyboard, mouse and wheel input to the browser of one screen entity while
 * this screen is open, and consumes all of it so the game sees none. Every handler looks the
 * browser up again by entity id through ClientScreens, so a missing browser just drops the event.
 * Mouse positions come from ClientScreens.pixelUnderCursor rather than from the window
 * coordinates, and the last hit pixel is cached for later events. Key and char events go through
 * the shared InputModel, which turns them into browser key events, is told of every button press
 * and release, and supplies the flag word sent with mouse events.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.input.BrowserKeyEvent;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * A full-screen pass-through used to interact with a screen: it captures every
 * input and forwards it to the CEF browser. Escape closes it.
 */
public class InteractionScreen extends class_437 {
    /**
     * Two presses of the same button less than 400 ms apart extend a click chain; presses at 0,
     * 300 and 650 ms give counts 1, 2 and 3, while a gap of exactly 400 ms resets the count to 1.
     */
    private static final long DOUBLE_CLICK_MILLIS = 400;
    /**
     * The InputModel instance held by ClientScreens; its mouse-button state is cleared when this
     * screen closes.
     */
    private static final InputModel INPUT = ClientScreens.INPUT;

    private final ScreenEntity screen;
    /**
     * Last browser pixel hit by the cursor; a release or the leave event reuses it when the
     * current ray misses the screen.
     */
    private int lastX;
    private int lastY;
    /**
     * Time and button of the previous counted press, and the running count sent with clicks; the
     * -1 start means the first press never matches.
     */
    private long lastClickTime;
    private int lastClickButton = -1;
    private int clickCount;

    public InteractionScreen(ScreenEntity screen) {
        super(class_2561.method_43473());
        this.screen = screen;
    }

    /**
     * Looked up on every call rather than cached, so it returns null whenever ClientScreens has no
     * browser for this entity id; every caller checks.
     */
    private ScreenBrowser browser() {
        return ClientScreens.browserFor(screen.method_5628());
    }

    @Override
    protected void method_25426() {
        // Registers this entity id as the one being interacted with; the close handler clears it
        // again with null.
        ClientScreens.setInteracting(screen.method_5628());
        ScreenBrowser b = browser();
        if (b != null) {
            b.setFocus(true);
        }
    }

    @Override
    public void method_25432() {
        ScreenBrowser b = browser();
        if (b != null) {
            // Tells the page the pointer left at the last known pixel, then drops focus; button
            // state and the interacting id are cleared even when no browser exists.
            b.sendMouseLeave(lastX, lastY, 0);
            b.setFocus(false);
        }
        INPUT.resetMouseButtons();
        ClientScreens.setInteracting(null);
    }

    @Override
    public boolean method_25421() {
        return false; // the game keeps running
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is the only key kept from the browser: it closes the screen instead and is never
        // forwarded.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // glfwGetKeyName may return null for keys with no printable name; onKey returns a list, so
        // one key can produce several browser events.
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_PRESS, modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true; // nothing of Minecraft's gets to see the key
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // Same path as a press, flagged with GLFW_RELEASE.
        send(INPUT.onKey(keyCode, scanCode, GLFW.GLFW_RELEASE, modifiers, GLFW.glfwGetKeyName(keyCode, scanCode)));
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        send(INPUT.onChar(chr, modifiers));
        return true;
    }

    /**
     * Sends each converted event in list order; an empty list sends nothing and a missing browser
     * drops the whole batch.
     */
    private void send(List<BrowserKeyEvent> events) {
        ScreenBrowser b = browser();
        if (b == null) {
            return;
        }
        for (BrowserKeyEvent e : events) {
            b.sendKey(e);
        }
    }

    /**
     * On a miss it returns false and leaves lastX/lastY as they were, so callers can skip the
     * event; on a hit it stores elements 0 and 1 as x and y.
     */
    private boolean updateCursor() {
        int[] px = ClientScreens.pixelUnderCursor(screen);
        if (px == null) {
            return false;
        }
        lastX = px[0];
        lastY = px[1];
        return true;
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        ScreenBrowser b = browser();
        if (b != null && updateCursor()) {
            // Sent only when the cursor hits the screen; the flags come from InputModel given the
            // current Shift, Control and Alt bits.
            b.sendMouseMove(lastX, lastY, INPUT.mouseFlags(currentMods()));
        }
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // A drag is forwarded as a plain move to the cursor's new pixel.
        method_16014(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        ScreenBrowser b = browser();
        // A negative value means InputModel has no browser button for this GLFW button.
        int cef = InputModel.cefMouseButton(button);
        // Presses off the screen or without a browser are still consumed.
        if (b == null || !updateCursor()) {
            return true;
        }
        if (cef < 0) {
            // Back/forward side buttons navigate the page itself.
            if (button == 3) {
                b.goBack();
            }
            if (button == 4) {
                b.goForward();
            }
            return true;
        }
        long now = class_156.method_658();
        // The count grows only for the same button within DOUBLE_CLICK_MILLIS of the previous
        // press; side-button presses return earlier and never touch it.
        clickCount = (button == lastClickButton && now - lastClickTime < DOUBLE_CLICK_MILLIS)
                ? clickCount + 1 : 1;
        lastClickTime = now;
        lastClickButton = button;
        // Recorded in InputModel before the flags for this click are read.
        INPUT.onMouseButton(button, true);
        // false marks a press; the matching release sends true with the same count.
        b.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()), cef, false, clickCount);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        ScreenBrowser b = browser();
        int cef = InputModel.cefMouseButton(button);
        // Recorded for every button, mapped or not, before the browser is checked.
        INPUT.onMouseButton(button, false);
        if (b != null && cef >= 0) {
            // The result is ignored: a release off the screen reuses the last hit pixel, so the
            // page still receives it.
            updateCursor();
            // Math.max keeps the count at least 1 when no press has been counted yet.
            b.sendMouseClick(lastX, lastY, INPUT.mouseFlags(currentMods()), cef, true,
                    Math.max(1, clickCount));
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double delta) {
        ScreenBrowser b = browser();
        if (b != null && updateCursor()) {
            int mods = currentMods();
            int d = InputModel.wheelDelta(delta);
            // With Shift held, the vertical wheel delta goes in the horizontal slot, scrolling the
            // page sideways.
            if ((mods & GLFW.GLFW_MOD_SHIFT) != 0) {
                b.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), d, 0);
            } else {
                b.sendMouseWheel(lastX, lastY, INPUT.mouseFlags(mods), 0, d);
            }
        }
        return true;
    }

    /**
     * Builds a GLFW modifier bit set from the live key state, because the mouse handlers receive
     * no modifiers.
     */
    private static int currentMods() {
        int mods = 0;
        if (method_25442()) {
            mods |= GLFW.GLFW_MOD_SHIFT;
        }
        if (method_25441()) {
            mods |= GLFW.GLFW_MOD_CONTROL;
        }
        if (method_25443()) {
            mods |= GLFW.GLFW_MOD_ALT;
        }
        return mods;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // no background: the world stays visible
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A centered hint 20 pixels above the bottom edge, over a translucent black box padded 4
        // pixels sideways and 3 above; the superclass drawing comes after it.
        class_2561 hint = class_2561.method_43471("webdisplayimproved.interact.hint");
        int w = this.field_22793.method_27525(hint);
        int x = (this.field_22789 - w) / 2;
        int y = this.field_22790 - 20;
        context.method_25294(x - 4, y - 3, x + w + 4, y + 11, 0x80000000);
        context.method_27535(this.field_22793, hint, x, y, 0xFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}

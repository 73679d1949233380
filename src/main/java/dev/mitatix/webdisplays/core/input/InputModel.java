package dev.mitatix.webdisplays.core.input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pure event model for the browser panel: no LWJGL/Minecraft types, one
 * platform per instance.
 *
 * <p>Key-down becomes RAW_KEY_DOWN, followed by a CHAR for enter, tab and
 * backspace unless ctrl or super is held. Key-up becomes KEY_UP. Printable
 * text arrives separately through {@link #onChar(int, int)}.</p>
 */
public final class InputModel {

    public static final int WHEEL_DELTA_PER_NOTCH = 120;

    public static final int CEF_MOUSE_LEFT = 0;
    public static final int CEF_MOUSE_MIDDLE = 1;
    public static final int CEF_MOUSE_RIGHT = 2;

    private final Platform platform;
    /**
     * CEF button flags currently held; this instance is unsynchronized, so one thread must drive
     * it.
     */
    private int mouseButtons;

    public InputModel(Platform platform) {
        this.platform = platform;
    }

    public Platform platform() {
        return platform;
    }

    /**
     * @param glfwKey GLFW key code, -1 when unmapped
     * @param action  GLFW action: 0 release, 1 press, 2 repeat
     */
    public List<BrowserKeyEvent> onKey(int glfwKey, int scancode, int action,
                                       int glfwMods, String keyName) {
        final boolean down = action != 0;
        // A repeat still counts as down, so a held key keeps producing RAW_KEY_DOWN (and CHAR)
        // with IS_REPEAT set.
        final boolean repeat = action == 2;
        final int vk = WindowsKeyCodes.fromGlfw(glfwKey, keyName);
        final int flags = keyFlags(glfwKey, glfwMods, repeat);
        // On Windows alt without ctrl makes a system key; AltGr arrives as
        // ctrl+alt and is not routed as one.
        final boolean system = platform == Platform.WINDOWS
                && (glfwMods & 0x04) != 0 && (glfwMods & 0x02) == 0;
        final int nativeKeyCode = nativeKeyCode(scancode);
        final char typed = controlChar(glfwKey);

        if (!down) {
            return Collections.singletonList(new BrowserKeyEvent(BrowserKeyEvent.Type.KEY_UP,
                    flags, vk, nativeKeyCode, system, typed, typed));
        }

        final List<BrowserKeyEvent> events = new ArrayList<BrowserKeyEvent>(2);
        events.add(new BrowserKeyEvent(BrowserKeyEvent.Type.RAW_KEY_DOWN,
                flags, vk, nativeKeyCode, system, typed, typed));

        // Ctrl/super chords produce no text; escape never does.
        final boolean commandHeld = (glfwMods & (0x02 | 0x08)) != 0;
        // Escape maps to 0x1B in controlChar but is filtered out here, so it never yields a CHAR.
        if (typed != 0 && typed != 27 && !commandHeld) {
            events.add(new BrowserKeyEvent(BrowserKeyEvent.Type.CHAR,
                    flags, typed, nativeKeyCode, system, typed, typed));
        }
        return events;
    }

    public List<BrowserKeyEvent> onChar(int codepoint, int glfwMods) {
        // Enter, tab and backspace arrive through onKey instead, so control codes and DEL are
        // rejected here, along with invalid code points.
        if (codepoint < 32 || codepoint == 127 || !Character.isValidCodePoint(codepoint)) {
            return Collections.emptyList();
        }
        final int flags = modifierFlags(glfwMods);
        // CEF events take UTF-16 units: astral glyphs (emoji) ship as pairs.
        final char[] units = Character.toChars(codepoint);
        final List<BrowserKeyEvent> events = new ArrayList<BrowserKeyEvent>(units.length);
        for (char unit : units) {
            events.add(new BrowserKeyEvent(BrowserKeyEvent.Type.CHAR,
                    flags, unit, 0, false, unit, unit));
        }
        return events;
    }

    /**
     * Translates an LWJGL2 keyboard event (DIK key code plus typed character)
     * into browser events.
     */
    public List<BrowserKeyEvent> onLegacyKey(int lwjglKey, char character, boolean pressed,
                                             boolean repeat, int glfwMods) {
        final int glfwKey = Lwjgl2Keys.toGlfw(lwjglKey);
        final int scancode = Lwjgl2Keys.nativeScancode(lwjglKey, platform);
        // Same action encoding as onKey: 0 release, 1 press, 2 repeat.
        final int action = (!pressed) ? 0 : (repeat) ? 2 : 1;
        // lwjgl2 reports ctrl+letter as chars 1..26; recover the letter as the
        // key name while ctrl is held.
        final boolean printable = character >= ' ' && character != '\u007f';
        String keyName = null;
        if (printable) {
            keyName = String.valueOf(character);
        } else if (character >= 1 && character <= 26 && (glfwMods & 0x02) != 0) {
            keyName = String.valueOf((char) ('a' + character - 1));
        }
        final List<BrowserKeyEvent> events =
                new ArrayList<BrowserKeyEvent>(onKey(glfwKey, scancode, action, glfwMods, keyName));
        // Ctrl chords never insert text.
        if (pressed && printable && (glfwMods & 0x02) == 0) {
            // Appended after onKey's events, so RAW_KEY_DOWN always precedes the text CHAR.
            events.addAll(onChar(character, glfwMods));
        }
        return events;
    }

    /** Modifier mask (GLFW bit layout: shift|ctrl|alt|super) for the legacy input layer. */
    public static int legacyModifiers(boolean shift, boolean control, boolean alt, boolean meta) {
        int mods = 0;
        if (shift) mods |= 0x01;
        if (control) mods |= 0x02;
        if (alt) mods |= 0x04;
        if (meta) mods |= 0x08;
        return mods;
    }

    /** GLFW button -> CEF button index (CEF orders middle/right 1/2), -1: ignored. */
    public static int cefMouseButton(int glfwButton) {
        switch (glfwButton) {
            case 0: return CEF_MOUSE_LEFT;
            case 1: return CEF_MOUSE_RIGHT;
            case 2: return CEF_MOUSE_MIDDLE;
            default: return -1;
        }
    }

    /** Tracks the held-button EventFlags the mouse events must carry (CEF keeps state across events). */
    public void onMouseButton(int glfwButton, boolean pressed) {
        final int flag;
        switch (glfwButton) {
            case 0: flag = CefEventFlags.LEFT_MOUSE_BUTTON; break;
            case 1: flag = CefEventFlags.RIGHT_MOUSE_BUTTON; break;
            case 2: flag = CefEventFlags.MIDDLE_MOUSE_BUTTON; break;
            default: return;
        }
        // Other held buttons keep their bits; releasing one leaves the rest set.
        if (pressed) mouseButtons |= flag; else mouseButtons &= ~flag;
    }

    public void resetMouseButtons() {
        mouseButtons = 0;
    }

    public int mouseFlags(int glfwMods) {
        return modifierFlags(glfwMods) | mouseButtons;
    }

    /** Wheel delta for a number of notches, {@link #WHEEL_DELTA_PER_NOTCH} units each. */
    public static int wheelDelta(double notches) {
        // 1.0 notch gives 120, -0.5 gives -60, 0.004 rounds to 0.
        return (int) Math.round(notches * WHEEL_DELTA_PER_NOTCH);
    }

    /**
     * GLFW modifier bits (shift 0x01, ctrl 0x02, alt 0x04, super 0x08,
     * caps lock 0x10, num lock 0x20) -> CEF EventFlags.
     */
    public static int modifierFlags(int glfwMods) {
        int flags = 0;
        if ((glfwMods & 0x01) != 0) flags |= CefEventFlags.SHIFT_DOWN;
        if ((glfwMods & 0x02) != 0) flags |= CefEventFlags.CONTROL_DOWN;
        if ((glfwMods & 0x04) != 0) flags |= CefEventFlags.ALT_DOWN;
        if ((glfwMods & 0x08) != 0) flags |= CefEventFlags.COMMAND_DOWN;
        if ((glfwMods & 0x10) != 0) flags |= CefEventFlags.CAPS_LOCK_ON;
        if ((glfwMods & 0x20) != 0) flags |= CefEventFlags.NUM_LOCK_ON;
        return flags;
    }

    private static int keyFlags(int glfwKey, int glfwMods, boolean repeat) {
        int flags = modifierFlags(glfwMods);
        if (repeat) flags |= CefEventFlags.IS_REPEAT;
        if (glfwKey >= 320 && glfwKey <= 336) flags |= CefEventFlags.IS_KEY_PAD; // KP_0..KP_EQUAL
        switch (glfwKey) {
            case 340: // left shift
            case 341: // left control
            case 342: // left alt
            case 343: // left super
                flags |= CefEventFlags.IS_LEFT;
                break;
            case 344: // right shift
            case 345: // right control
            case 346: // right alt
            case 347: // right super
                flags |= CefEventFlags.IS_RIGHT;
                break;
            default:
                break;
        }
        return flags;
    }

    /**
     * On Windows bit 8 marks an extended key: 0x11C becomes 0xE01C, 0x1C stays 0x1C. Negative
     * scancodes give 0 on every platform.
     */
    int nativeKeyCode(int scancode) {
        if (platform != Platform.WINDOWS) return Math.max(0, scancode);
        if (scancode <= 0) return 0;
        final int code = scancode & 0xff;
        return ((scancode & 0x100) != 0) ? (code | 0xe000) : code; // extended bit -> 0xe0 prefix
    }

    /** The key's contribution to a CHAR unicode; 0: no text input. */
    private static char controlChar(int glfwKey) {
        switch (glfwKey) {
            case 257: // enter
            case 335: // keypad enter
                return '\r';
            case 258: // tab
                return '\t';
            case 259: // backspace
                return '\b';
            case 256: // escape
                return '\u001b';
            default:
                return 0;
        }
    }
}

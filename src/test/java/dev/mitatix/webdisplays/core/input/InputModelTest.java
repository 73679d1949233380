package dev.mitatix.webdisplays.core.input;

import dev.mitatix.webdisplays.core.input.BrowserKeyEvent.Type;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InputModelTest {

    private static final int CTRL = 0x02;
    private static final int ALT = 0x04;

    private final InputModel linux = new InputModel(Platform.LINUX);
    private final InputModel windows = new InputModel(Platform.WINDOWS);

    @Test
    void keysGiveRawDownCharAndUp() {
        List<BrowserKeyEvent> enter = linux.onKey(257, 36, 1, 0, null);
        assertEquals("[RAW_KEY_DOWN vk=0xd native=0x24 mods=0x0 char=U+d, CHAR vk=0xd native=0x24 mods=0x0 char=U+d]",
                enter.toString());
        assertEquals(Type.KEY_UP, linux.onKey(257, 36, 0, 0, null).get(0).type());
        assertEquals(1, linux.onKey(257, 36, 1, CTRL, null).size());
        assertEquals(1, linux.onKey(256, 9, 1, 0, null).size());

        BrowserKeyEvent repeat = linux.onKey(335, 104, 2, 0, null).get(0);
        assertEquals(CefEventFlags.IS_REPEAT | CefEventFlags.IS_KEY_PAD, repeat.modifiers());
        assertEquals(CefEventFlags.IS_RIGHT | CefEventFlags.CONTROL_DOWN,
                linux.onKey(345, 105, 1, CTRL, null).get(0).modifiers());
        // The layout's key name decides letters: GLFW Q named "a" (AZERTY).
        assertEquals(0x41, linux.onKey(81, 24, 1, CTRL, "a").get(0).windowsKeyCode());
        assertEquals(0, linux.onKey(-1, 0, 1, 0, null).get(0).windowsKeyCode());
    }

    @Test
    void platformSystemKeysAndScancodes() {
        BrowserKeyEvent altF = windows.onKey(70, 0x21, 1, ALT, "f").get(0);
        assertTrue(altF.systemKey());
        assertFalse(windows.onKey(69, 0x12, 1, ALT | CTRL, "e").get(0).systemKey());
        assertFalse(linux.onKey(70, 41, 1, ALT, "f").get(0).systemKey());
        assertEquals(0xE048, windows.onKey(265, 0x148, 1, 0, null).get(0).nativeKeyCode());
        assertEquals(0x1C, windows.onKey(257, 0x1C, 1, 0, null).get(0).nativeKeyCode());
        assertEquals(Platform.WINDOWS, Platform.detect("Windows 11"));
        assertEquals(Platform.MACOS, Platform.detect("Darwin"));
        assertEquals(Platform.LINUX, Platform.detect(""));
    }

    @Test
    void charsBecomeUtf16Units() {
        List<BrowserKeyEvent> a = linux.onChar('a', 0x01);
        assertEquals(1, a.size());
        assertEquals('a', a.get(0).character());
        assertEquals(CefEventFlags.SHIFT_DOWN, a.get(0).modifiers());
        List<BrowserKeyEvent> emoji = linux.onChar(0x1F600, 0);
        assertEquals(2, emoji.size());
        assertEquals('\uD83D', emoji.get(0).character());
        assertEquals('\uDE00', emoji.get(1).character());
        assertTrue(linux.onChar('\r', 0).isEmpty());
        assertTrue(linux.onChar(127, 0).isEmpty());
        assertTrue(linux.onChar(-5, 0).isEmpty());
    }

    @Test
    void legacyLwjgl2Keys() {
        assertEquals("[RAW_KEY_DOWN vk=0x41 native=0x26 mods=0x0, CHAR vk=0x61 native=0x0 mods=0x0 char=U+61]",
                linux.onLegacyKey(0x1E, 'a', true, false, 0).toString());
        // Ctrl+A arrives as char 1: the letter is recovered and no text is typed.
        List<BrowserKeyEvent> ctrlA = linux.onLegacyKey(0x1E, '\u0001', true, false,
                InputModel.legacyModifiers(false, true, false, false));
        assertEquals("[RAW_KEY_DOWN vk=0x41 native=0x26 mods=0x4]", ctrlA.toString());
        assertEquals("[RAW_KEY_DOWN vk=0x26 native=0xe048 mods=0x0]",
                windows.onLegacyKey(0xC8, '\0', true, false, 0).toString());
        assertEquals(CefEventFlags.IS_REPEAT, linux.onLegacyKey(0xC8, '\0', true, true, 0).get(0).modifiers());
        assertEquals(Type.KEY_UP, linux.onLegacyKey(0x1C, '\r', false, false, 0).get(0).type());
        assertEquals(2, linux.onLegacyKey(0x1C, '\r', true, false, 0).size());
        assertEquals(1, linux.onLegacyKey(0x02, '1', true, false, CTRL).size());
        assertEquals(0x6F, linux.onLegacyKey(0xB5, '/', true, false, 0).get(0).windowsKeyCode());
    }

    @Test
    void mouseFlagsTrackHeldButtons() {
        InputModel m = new InputModel(Platform.LINUX);
        m.onMouseButton(0, true);
        m.onMouseButton(1, true);
        m.onMouseButton(7, true);
        assertEquals(CefEventFlags.LEFT_MOUSE_BUTTON | CefEventFlags.RIGHT_MOUSE_BUTTON | CefEventFlags.SHIFT_DOWN,
                m.mouseFlags(0x01));
        m.onMouseButton(0, false);
        assertEquals(CefEventFlags.RIGHT_MOUSE_BUTTON, m.mouseFlags(0));
        m.resetMouseButtons();
        assertEquals(CefEventFlags.NUM_LOCK_ON | CefEventFlags.CAPS_LOCK_ON, m.mouseFlags(0x30));

        assertEquals(InputModel.CEF_MOUSE_RIGHT, InputModel.cefMouseButton(1));
        assertEquals(InputModel.CEF_MOUSE_MIDDLE, InputModel.cefMouseButton(2));
        assertEquals(-1, InputModel.cefMouseButton(3));
        assertEquals(120, InputModel.wheelDelta(1.0));
        assertEquals(-60, InputModel.wheelDelta(-0.5));
    }
}

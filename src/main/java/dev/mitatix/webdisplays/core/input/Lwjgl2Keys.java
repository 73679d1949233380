package dev.mitatix.webdisplays.core.input;

import java.util.Arrays;

/**
 * Maps LWJGL2 DIK_ key codes to their GLFW equivalents and to native
 * scancodes, pure data.
 */
public final class Lwjgl2Keys {

    /** Indexed by DIK code; -1: no mapping. */
    private static final int[] TO_GLFW = new int[256];
    /** Linux evdev codes of extended (E0-prefixed) keys, 0 otherwise. */
    private static final int[] EXTENDED_EVDEV = new int[256];

    static {
        // Unmapped DIK codes stay -1, which WindowsKeyCodes.fromGlfw turns into 0 unless the key
        // name is a letter or digit.
        Arrays.fill(TO_GLFW, -1);

        map(0x01, 256); // escape
        // DIK 0x02..0x0A map to GLFW 49..57 ('1'..'9').
        for (int i = 0; i < 9; i++) map(0x02 + i, 49 + i); // 1..9
        map(0x0B, 48); // 0
        map(0x0C, 45); // minus
        map(0x0D, 61); // equal
        map(0x0E, 259); // backspace
        map(0x0F, 258); // tab
        mapLetters(0x10, "QWERTYUIOP");
        map(0x1A, 91); // left bracket
        map(0x1B, 93); // right bracket
        map(0x1C, 257); // enter
        map(0x1D, 341); // left control
        mapLetters(0x1E, "ASDFGHJKL");
        map(0x27, 59); // semicolon
        map(0x28, 39); // apostrophe
        map(0x29, 96); // grave accent
        map(0x2A, 340); // left shift
        map(0x2B, 92); // backslash
        mapLetters(0x2C, "ZXCVBNM");
        map(0x33, 44); // comma
        map(0x34, 46); // period
        map(0x35, 47); // slash
        map(0x36, 344); // right shift
        map(0x37, 332); // keypad multiply
        map(0x38, 342); // left alt
        map(0x39, 32); // space
        map(0x3A, 280); // caps lock
        // DIK 0x3B..0x44 map to GLFW 290..299; F11 and F12 are not contiguous in DIK and are
        // mapped separately.
        for (int i = 0; i < 10; i++) map(0x3B + i, 290 + i); // F1..F10
        map(0x45, 282); // num lock
        map(0x46, 281); // scroll lock
        map(0x47, 327); // keypad 7
        map(0x48, 328); // keypad 8
        map(0x49, 329); // keypad 9
        map(0x4A, 333); // keypad subtract
        map(0x4B, 324); // keypad 4
        map(0x4C, 325); // keypad 5
        map(0x4D, 326); // keypad 6
        map(0x4E, 334); // keypad add
        map(0x4F, 321); // keypad 1
        map(0x50, 322); // keypad 2
        map(0x51, 323); // keypad 3
        map(0x52, 320); // keypad 0
        map(0x53, 330); // keypad decimal
        map(0x56, 162); // OEM_102 -> world 2
        map(0x57, 300); // F11
        map(0x58, 301); // F12
        map(0x64, 302); // F13
        map(0x65, 303); // F14
        map(0x66, 304); // F15
        map(0x8D, 336); // keypad equal

        // Extended (E0-prefixed) keys: GLFW key + the Linux evdev code.
        mapExt(0x9C, 335, 96); // keypad enter
        mapExt(0x9D, 345, 97); // right control
        mapExt(0xB5, 331, 98); // keypad divide
        mapExt(0xB7, 283, 99); // print screen
        mapExt(0xB8, 346, 100); // right alt
        mapExt(0xC5, 284, 119); // pause
        mapExt(0xC7, 268, 102); // home
        mapExt(0xC8, 265, 103); // up
        mapExt(0xC9, 266, 104); // page up
        mapExt(0xCB, 263, 105); // left
        mapExt(0xCD, 262, 106); // right
        mapExt(0xCF, 269, 107); // end
        mapExt(0xD0, 264, 108); // down
        mapExt(0xD1, 267, 109); // page down
        mapExt(0xD2, 260, 110); // insert
        mapExt(0xD3, 261, 111); // delete
        mapExt(0xDB, 343, 125); // left super
        mapExt(0xDC, 347, 126); // right super
        mapExt(0xDD, 348, 127); // menu
    }

    private Lwjgl2Keys() {}

    private static void map(int dik, int glfw) {
        TO_GLFW[dik] = glfw;
    }

    private static void mapExt(int dik, int glfw, int evdev) {
        TO_GLFW[dik] = glfw;
        EXTENDED_EVDEV[dik] = evdev;
    }

    /** GLFW letter keys equal their uppercase ASCII codes. */
    private static void mapLetters(int firstDik, String letters) {
        for (int i = 0; i < letters.length(); i++) {
            // The char widens to its ASCII code: 'Q' at DIK 0x10 maps to GLFW 81.
            TO_GLFW[firstDik + i] = letters.charAt(i);
        }
    }

    /** GLFW key for a DIK code, or -1 when unmapped. */
    public static int toGlfw(int lwjglKey) {
        if (lwjglKey < 0 || lwjglKey >= TO_GLFW.length) return -1;
        return TO_GLFW[lwjglKey];
    }

    /**
     * Native scancode for a DIK code: on Windows the scancode with bit 8 set
     * for extended keys, on Linux the evdev code + 8. 0 when unknown or on
     * other platforms.
     */
    public static int nativeScancode(int lwjglKey, Platform platform) {
        // Code 0 and anything outside the 256-entry tables yield 0.
        if (lwjglKey <= 0 || lwjglKey >= 256) return 0;
        final boolean extended = (lwjglKey & 128) != 0;
        switch (platform) {
            case WINDOWS:
                // Up (DIK 0xC8) gives 0x48 | 0x100 = 0x148; InputModel.nativeKeyCode then turns
                // this into 0xE048.
                return (lwjglKey & 127) | (extended ? 256 : 0);
            case LINUX:
                // A non-extended DIK code is used as the evdev code, so A (0x1E) gives 38, except
                // F13-F15 (DIK 0x64-0x66), which are evdev 183-185.
                if (lwjglKey >= 0x64 && lwjglKey <= 0x66) return lwjglKey - 0x64 + 183 + 8;
                if (!extended) return lwjglKey + 8;
                // Extended keys with no evdev entry give 0.
                return EXTENDED_EVDEV[lwjglKey] != 0 ? EXTENDED_EVDEV[lwjglKey] + 8 : 0;
            default:
                return 0;
        }
    }
}

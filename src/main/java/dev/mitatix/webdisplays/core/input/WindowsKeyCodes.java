package dev.mitatix.webdisplays.core.input;

/**
 * GLFW key -> Windows virtual-key code translation, pure data.
 *
 * <p>KP_EQUAL (336) maps to VK_OEM_PLUS.</p>
 */
public final class WindowsKeyCodes {

    private WindowsKeyCodes() {}

    public static final int VK_BACK = 0x08;
    public static final int VK_TAB = 0x09;
    public static final int VK_RETURN = 0x0D;
    public static final int VK_SHIFT = 0x10;
    public static final int VK_CONTROL = 0x11;
    public static final int VK_MENU = 0x12;              // Alt
    public static final int VK_ESCAPE = 0x1B;
    public static final int VK_SPACE = 0x20;
    public static final int VK_LEFT = 0x25;
    public static final int VK_RIGHT = 0x27;
    public static final int VK_DELETE = 0x2E;

    /** Indexed by GLFW key up to GLFW_KEY_MENU (348); 0: no mapping. */
    private static final int[] TABLE = new int[349];

    static {
        put(32, VK_SPACE); // space
        put(39, 0xDE); // apostrophe
        put(44, 0xBC); // comma
        put(45, 0xBD); // minus
        put(46, 0xBE); // period
        put(47, 0xBF); // slash
        // GLFW digit and letter codes equal their VK codes, e.g. 'A' = 65 = 0x41.
        for (int k = 48; k <= 57; k++) put(k, k); // digits
        put(59, 0xBA); // semicolon
        put(61, 0xBB); // equal
        for (int k = 65; k <= 90; k++) put(k, k); // letters
        put(91, 0xDB); // left bracket
        put(92, 0xDC); // backslash
        put(93, 0xDD); // right bracket
        put(96, 0xC0); // grave accent
        put(161, 0xE2); // world 1 -> OEM_102
        put(162, 0xE2); // world 2 -> OEM_102
        put(256, VK_ESCAPE);
        put(257, VK_RETURN); // enter
        put(258, VK_TAB);
        put(259, VK_BACK); // backspace
        put(260, 0x2D); // insert
        put(261, VK_DELETE);
        put(262, VK_RIGHT);
        put(263, VK_LEFT);
        put(264, 0x28); // down
        put(265, 0x26); // up
        put(266, 0x21); // page up
        put(267, 0x22); // page down
        put(268, 0x24); // home
        put(269, 0x23); // end
        put(280, 0x14); // caps lock
        put(281, 0x91); // scroll lock
        put(282, 0x90); // num lock
        put(283, 0x2C); // print screen
        put(284, 0x13); // pause
        // GLFW 290..313 map to 0x70..0x87.
        for (int i = 0; i <= 23; i++) put(290 + i, 0x70 + i); // F1-F24
        // GLFW 320..329 map to 0x60..0x69.
        for (int i = 0; i <= 9; i++) put(320 + i, 0x60 + i); // KP_0-KP_9
        put(330, 0x6E); // keypad decimal
        put(331, 0x6F); // keypad divide
        put(332, 0x6A); // keypad multiply
        put(333, 0x6D); // keypad subtract
        put(334, 0x6B); // keypad add
        // Shares VK_RETURN with main enter; only IS_KEY_PAD and the native code tell them apart.
        put(335, VK_RETURN); // keypad enter
        put(336, 0xBB); // keypad equal -> OEM_PLUS
        put(340, VK_SHIFT); // left shift
        put(344, VK_SHIFT); // right shift
        put(341, VK_CONTROL); // left control
        put(345, VK_CONTROL); // right control
        put(342, VK_MENU); // left alt
        put(346, VK_MENU); // right alt
        put(343, 0x5B); // left super
        put(347, 0x5C); // right super
        put(348, 0x5D); // menu
    }

    private static void put(int glfwKey, int vk) {
        TABLE[glfwKey] = vk;
    }

    /**
     * Windows virtual-key code for a GLFW key. {@code keyName} is the desktop
     * layout's printable mapping (authoritative for any letter or digit off the
     * keypad, so ctrl-shortcuts survive QWERTZ/AZERTY); {@code null} when unknown.
     * 0: no mapping.
     */
    public static int fromGlfw(int glfwKey, String keyName) {
        // A letter or digit named by the layout decides the VK code directly; keypad digits
        // (GLFW 320-329) keep their numpad codes from the table.
        if (keyName != null && keyName.length() == 1 && (glfwKey < 320 || glfwKey > 329)) {
            // On AZERTY the key GLFW reports as Q is named "a", so this returns 0x41. Names
            // outside A-Z and 0-9, such as "é", fall through to the table.
            final char up = Character.toUpperCase(keyName.charAt(0));
            if ((up >= 'A' && up <= 'Z') || (up >= '0' && up <= '9')) return up;
        }
        // Covers -1 from unmapped keys as well as codes above GLFW_KEY_MENU.
        if (glfwKey < 0 || glfwKey >= TABLE.length) return 0;
        return TABLE[glfwKey];
    }
}

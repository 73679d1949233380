/*
 * Bit constants for CEF event flags, each a distinct single bit, so they can be ORed into one mask
 * and tested with &.
 */
package dev.mitatix.webdisplays.core.input;

/** EventFlags bits of CEF browser events. */
public final class CefEventFlags {
    public static final int NONE = 0;
    public static final int CAPS_LOCK_ON = 1 << 0;
    public static final int SHIFT_DOWN = 1 << 1;
    public static final int CONTROL_DOWN = 1 << 2;
    public static final int ALT_DOWN = 1 << 3;
    /**
     * InputModel.onMouseButton keeps these mouse bits set while their buttons are held.
     */
    public static final int LEFT_MOUSE_BUTTON = 1 << 4;
    public static final int MIDDLE_MOUSE_BUTTON = 1 << 5;
    public static final int RIGHT_MOUSE_BUTTON = 1 << 6;
    public static final int COMMAND_DOWN = 1 << 7;
    public static final int NUM_LOCK_ON = 1 << 8;
    public static final int IS_KEY_PAD = 1 << 9;
    public static final int IS_LEFT = 1 << 10;
    public static final int IS_RIGHT = 1 << 11;
    public static final int ALTGR_DOWN = 1 << 12;
    public static final int IS_REPEAT = 1 << 13;

    private CefEventFlags() {}
}

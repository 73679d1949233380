// Stand-in for the game's InputConstants: the key type of a key mapping and the keys held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    public enum Type { KEYSYM }

    /** The host's keyboard: marks a GLFW key held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    public static boolean isKeyDown(int key) {
        // Reads the held set, not GLFW's key state as the game does.
        return HELD.contains(key);
    }
}

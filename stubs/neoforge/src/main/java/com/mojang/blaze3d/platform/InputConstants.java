// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants: key kinds, and which keys are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    public enum Type { KEYSYM }

    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {}

    /**
     * The game asks GLFW about a key of a window, and setKeyDown exists only in this stub.
     */
    public static boolean isKeyDown(int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}

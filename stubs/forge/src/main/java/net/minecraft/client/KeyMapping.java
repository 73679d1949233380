// Stand-in for the game's KeyMapping: a named key binding with its queued presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public final class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    /** The host's keyboard queues a press of the bound key. */
    public void click() {
        clickCount++;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component m_90863_() {
        // Printable keys show as their character, others as their number; the game shows each
        // key's localised name.
        return Component.literal(key > 32 && key < 127 ? String.valueOf((char) key) : "key " + key);
    }
}

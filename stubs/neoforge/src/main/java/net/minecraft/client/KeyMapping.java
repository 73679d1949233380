// Stand-in for Minecraft's net.minecraft.client.KeyMapping (official names): a bound key whose presses queue up
// until consumed. Only mappings registered in the options receive presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    /**
     * Type and category are ignored, and unlike the game, constructing a mapping does not register
     * it for presses.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    /** Queues a press for every registered mapping bound to {@code key}. */
    public static void click(int key) {
        for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The bound key's name: GLFW's printable key codes are their ASCII characters. */
    public Component getTranslatedKeyMessage() {
        return Component.literal(key > 32 && key < 97 ? String.valueOf((char) key) : "#" + key);
    }
}

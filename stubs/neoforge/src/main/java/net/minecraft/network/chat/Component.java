// Stand-in for Minecraft's net.minecraft.network.chat.Component (official names): chat text, plain or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as the player reads it, translated through the loaded lang files. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, true);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], false);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

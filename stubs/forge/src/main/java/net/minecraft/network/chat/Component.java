// Stand-in for the game's Component: literal and translatable texts, read through the language table.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** The text as a player reads it. */
    String getString();
}

/*
 * Immutable value describing one key event for the browser engine; InputModel builds these, and
 * its CHAR events reuse the windowsKeyCode slot for the UTF-16 unit. The Type enum carries the
 * integer CEF expects. The fields are set once in the constructor. toString prints the codes in
 * hex for logging.
 */
package dev.mitatix.webdisplays.core.input;

/**
 * One key event addressed to the browser engine; {@link Type} values match
 * CEF's key event types.
 */
public final class BrowserKeyEvent {

    /**
     * The constants are listed in the order of their CEF values 0 to 3, but callers should pass
     * cefValue() rather than rely on ordinal().
     */
    public enum Type {
        RAW_KEY_DOWN(0), KEY_DOWN(1), KEY_UP(2), CHAR(3);

        private final int cefValue;

        Type(int cefValue) { this.cefValue = cefValue; }

        public int cefValue() { return cefValue; }
    }

    private final Type type;
    private final int modifiers;
    private final int windowsKeyCode;
    private final int nativeKeyCode;
    private final boolean systemKey;
    /**
     * A character of 0 means the event carries no text, and toString then leaves out the char
     * part.
     */
    private final char character;
    private final char unmodifiedCharacter;

    public BrowserKeyEvent(Type type, int modifiers, int windowsKeyCode, int nativeKeyCode,
                           boolean systemKey, char character, char unmodifiedCharacter) {
        this.type = type;
        this.modifiers = modifiers;
        this.windowsKeyCode = windowsKeyCode;
        this.nativeKeyCode = nativeKeyCode;
        this.systemKey = systemKey;
        this.character = character;
        this.unmodifiedCharacter = unmodifiedCharacter;
    }

    public Type type() { return type; }
    public int modifiers() { return modifiers; }
    public int windowsKeyCode() { return windowsKeyCode; }
    public int nativeKeyCode() { return nativeKeyCode; }
    public boolean systemKey() { return systemKey; }
    public char character() { return character; }
    public char unmodifiedCharacter() { return unmodifiedCharacter; }

    @Override
    public String toString() {
        // Hex is not zero-padded, so an 'a' from onChar prints as "CHAR vk=0x61 native=0x0
        // mods=0x0 char=U+61".
        return type + " vk=0x" + Integer.toHexString(windowsKeyCode)
                + " native=0x" + Integer.toHexString(nativeKeyCode)
                + " mods=0x" + Integer.toHexString(modifiers) + (systemKey ? " sys" : "")
                + (character != 0 ? " char=U+" + Integer.toHexString(character) : "");
    }
}

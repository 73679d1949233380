package dev.mitatix.webdisplays.core.input;

import java.util.Locale;

/**
 * Platform flavor for the browser input model. {@link #detect(String)}
 * treats anything that is not Windows or macOS as Linux.
 */
public enum Platform {
    WINDOWS,
    LINUX,
    MACOS;

    /**
     * Detected once at class load; a missing os.name reads as "" and resolves to LINUX.
     */
    private static final Platform CURRENT = detect(System.getProperty("os.name", ""));

    public static Platform current() {
        return CURRENT;
    }

    static Platform detect(String osName) {
        // Locale.ROOT keeps lowercasing the same whatever the default locale.
        final String os = osName.toLowerCase(Locale.ROOT);
        if (os.contains("win") && !os.contains("darwin")) return Platform.WINDOWS;
        return (os.contains("mac") || os.contains("darwin"))
                ? Platform.MACOS : Platform.LINUX;
    }
}

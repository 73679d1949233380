package dev.mitatix.webdisplays.core.screen;

/** How a screen renders its media: a live browser, or a raw image texture. */
public enum ScreenMode {
    WEB, IMAGE;

    private static final ScreenMode[] BY_INDEX = ScreenMode.values();

    public static ScreenMode byIndex(int i) {
        // Indices follow declaration order. Out-of-range input such as 2 falls back to WEB.
        return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : WEB;
    }
}

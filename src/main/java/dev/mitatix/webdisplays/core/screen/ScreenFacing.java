package dev.mitatix.webdisplays.core.screen;

/** The axis-aligned face a screen is pinned to. Declaration order matches {@link #index()}. */
public enum ScreenFacing {
    DOWN(0), UP(1), NORTH(2), SOUTH(3), WEST(4), EAST(5);

    /**
     * BY_INDEX is indexed by declaration order, so reordering the constants silently changes what
     * byIndex returns.
     */
    private static final ScreenFacing[] BY_INDEX = ScreenFacing.values();

    private final int index;

    ScreenFacing(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    public boolean isHorizontal() {
        return this != UP && this != DOWN;
    }

    public static ScreenFacing byIndex(int i) {
        // Out-of-range input such as -1 or 6 falls back to NORTH instead of throwing.
        return i >= 0 && i < BY_INDEX.length ? BY_INDEX[i] : NORTH;
    }
}

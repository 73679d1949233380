// Stand-in for the game's Util: its millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}

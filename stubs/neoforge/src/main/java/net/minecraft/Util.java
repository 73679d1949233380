// Stand-in for Minecraft's net.minecraft.Util (official names): the game clock.
package net.minecraft;

public final class Util {
    private Util() {}

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}

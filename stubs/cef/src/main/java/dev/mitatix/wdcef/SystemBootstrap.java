// Stand-in for the embedded Chromium binding's native library bootstrap: keeps the loader the host sets.
package dev.mitatix.wdcef;

public final class SystemBootstrap {

    public interface Loader {
        void loadLibrary(String name);
    }

    private static Loader loader;

    private SystemBootstrap() {
    }

    /**
     * The loader is only kept and nothing here calls it. The real bootstrap loads its native
     * libraries through it.
     */
    public static void setLoader(Loader l) {
        loader = l;
    }
}

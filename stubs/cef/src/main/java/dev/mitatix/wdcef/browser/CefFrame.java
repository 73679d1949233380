// Stand-in for the embedded Chromium binding's page frame; the stand-in browser has its main frame only.
package dev.mitatix.wdcef.browser;

public class CefFrame {

    private final boolean main;

    public CefFrame(boolean main) {
        this.main = main;
    }

    public boolean isMain() {
        return main;
    }
}

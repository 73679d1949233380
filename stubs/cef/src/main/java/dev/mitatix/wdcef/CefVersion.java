// Stand-in for the embedded Chromium binding's version info.
package dev.mitatix.wdcef;

public final class CefVersion {

    private final String chromeVersion;

    CefVersion(String chromeVersion) {
        this.chromeVersion = chromeVersion;
    }

    public String getChromeVersion() {
        return chromeVersion;
    }
}

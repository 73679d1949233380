// Stand-in for the embedded Chromium binding's browser life span callbacks.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefFrame;

public abstract class CefLifeSpanHandlerAdapter {

    public boolean onBeforePopup(CefBrowser browser, CefFrame frame, String targetUrl, String targetFrameName) {
        return false;
    }
}

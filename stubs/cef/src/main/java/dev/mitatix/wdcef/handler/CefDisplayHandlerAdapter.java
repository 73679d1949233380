// Stand-in for the embedded Chromium binding's display callbacks (address, title, cursor, console).
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.CefSettings;
import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefFrame;

public abstract class CefDisplayHandlerAdapter {

    public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
    }

    public void onTitleChange(CefBrowser browser, String title) {
    }

    public boolean onCursorChange(CefBrowser browser, int cursorType) {
        return false;
    }

    public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message,
                                    String source, int line) {
        return false;
    }
}

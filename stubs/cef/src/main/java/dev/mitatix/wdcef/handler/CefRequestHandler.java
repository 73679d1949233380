// Stand-in for the embedded Chromium binding's request callbacks (render process end).
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;

public interface CefRequestHandler {

    enum TerminationStatus { TS_PROCESS_CRASHED }

    void onRenderProcessTerminated(CefBrowser browser, TerminationStatus status, int errorCode, String errorString);
}

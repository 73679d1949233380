// Stand-in for the embedded Chromium binding's request callbacks (render process end).
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;

public interface CefRequestHandler {

    enum TerminationStatus { TS_ABNORMAL_TERMINATION, TS_PROCESS_WAS_KILLED, TS_PROCESS_CRASHED, TS_PROCESS_OOM }

    void onRenderProcessTerminated(CefBrowser browser, TerminationStatus status, int errorCode, String errorString);
}

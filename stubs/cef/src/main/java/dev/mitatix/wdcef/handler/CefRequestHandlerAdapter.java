// Stand-in for the embedded Chromium binding's empty request callbacks.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;

public abstract class CefRequestHandlerAdapter implements CefRequestHandler {

    @Override
    public void onRenderProcessTerminated(CefBrowser browser, TerminationStatus status, int errorCode,
                                          String errorString) {
    }
}

// Stand-in for the embedded Chromium binding's page load callbacks.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefFrame;

public interface CefLoadHandler {

    enum ErrorCode { ERR_ABORTED }

    void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);

    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}

// Stand-in for the embedded Chromium binding's default JavaScript dialog callbacks.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.callback.CefJSDialogCallback;
import dev.mitatix.wdcef.misc.BoolRef;

public abstract class CefJSDialogHandlerAdapter implements CefJSDialogHandler {

    @Override
    public boolean onJSDialog(CefBrowser browser, String originUrl, JSDialogType dialogType, String messageText,
                              String defaultPromptText, CefJSDialogCallback callback, BoolRef suppressMessage) {
        return false;
    }

    @Override
    public boolean onBeforeUnloadDialog(CefBrowser browser, String messageText, boolean isReload,
                                        CefJSDialogCallback callback) {
        return false;
    }
}

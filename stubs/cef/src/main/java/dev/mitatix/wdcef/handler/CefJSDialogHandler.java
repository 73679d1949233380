// Stand-in for the embedded Chromium binding's JavaScript dialog callbacks.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.callback.CefJSDialogCallback;
import dev.mitatix.wdcef.misc.BoolRef;

public interface CefJSDialogHandler {

    enum JSDialogType { JSDIALOGTYPE_ALERT }

    boolean onJSDialog(CefBrowser browser, String originUrl, JSDialogType dialogType, String messageText,
                       String defaultPromptText, CefJSDialogCallback callback, BoolRef suppressMessage);

    boolean onBeforeUnloadDialog(CefBrowser browser, String messageText, boolean isReload,
                                 CefJSDialogCallback callback);
}

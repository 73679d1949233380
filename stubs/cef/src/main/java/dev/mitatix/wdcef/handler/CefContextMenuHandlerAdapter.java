// Stand-in for the embedded Chromium binding's context menu callback.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefFrame;
import dev.mitatix.wdcef.callback.CefContextMenuParams;
import dev.mitatix.wdcef.callback.CefMenuModel;

public abstract class CefContextMenuHandlerAdapter {

    public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params,
                                    CefMenuModel model) {
    }
}

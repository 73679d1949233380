// Stand-in for the embedded Chromium binding's client: the handlers the host installs and the browsers it creates.
package dev.mitatix.wdcef;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.handler.CefContextMenuHandlerAdapter;
import dev.mitatix.wdcef.handler.CefDialogHandler;
import dev.mitatix.wdcef.handler.CefDisplayHandlerAdapter;
import dev.mitatix.wdcef.handler.CefJSDialogHandler;
import dev.mitatix.wdcef.handler.CefLifeSpanHandlerAdapter;
import dev.mitatix.wdcef.handler.CefLoadHandler;
import dev.mitatix.wdcef.handler.CefRenderHandler;
import dev.mitatix.wdcef.handler.CefRequestHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CefClient {

    final List<CefBrowser> browsers = new CopyOnWriteArrayList<CefBrowser>();
    private CefLifeSpanHandlerAdapter lifeSpanHandler;
    private CefLoadHandler loadHandler;
    private CefDisplayHandlerAdapter displayHandler;
    private CefRequestHandler requestHandler;
    private CefDialogHandler dialogHandler;
    private CefContextMenuHandlerAdapter contextMenuHandler;
    private CefJSDialogHandler jsDialogHandler;

    CefClient() {
    }

    /**
     * Only the load and display handlers are ever read in this stub. The request, dialog, context
     * menu, JS dialog and life-span handlers are stored but never called. CEF invokes these for
     * requests, dialogs, menus and browser lifetime.
     */
    public void addLifeSpanHandler(CefLifeSpanHandlerAdapter h) { lifeSpanHandler = h; }
    public void addLoadHandler(CefLoadHandler h) { loadHandler = h; }
    public void addDisplayHandler(CefDisplayHandlerAdapter h) { displayHandler = h; }
    public void addRequestHandler(CefRequestHandler h) { requestHandler = h; }
    public void addDialogHandler(CefDialogHandler h) { dialogHandler = h; }
    public void addContextMenuHandler(CefContextMenuHandlerAdapter h) { contextMenuHandler = h; }
    public void addJSDialogHandler(CefJSDialogHandler h) { jsDialogHandler = h; }

    public CefLoadHandler getLoadHandler() { return loadHandler; }
    public CefDisplayHandlerAdapter getDisplayHandler() { return displayHandler; }

    /** An off-screen browser; nothing happens before {@link CefBrowser#createImmediately()}. */
    public CefBrowser createBrowser(String url, boolean transparent, CefRenderHandler render) {
        CefBrowser b = new CefBrowser(this, url, transparent, render) {
            @Override
            protected void onClosed() {
                browsers.remove(this);
            }
        };
        browsers.add(b);
        return b;
    }

    void pump() {
        for (CefBrowser b : browsers) {
            b.paintIfDue();
        }
    }

    void dispose() {
        for (CefBrowser b : browsers) {
            b.close(true);
        }
    }
}

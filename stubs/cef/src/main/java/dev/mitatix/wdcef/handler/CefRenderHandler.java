// Stand-in for the embedded Chromium binding's off-screen render callback: view size, scale and painted frames.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;

import java.awt.Rectangle;
import java.nio.ByteBuffer;

public interface CefRenderHandler {

    /** Size of the view in view pixels. */
    Rectangle getViewRect(CefBrowser browser);

    /** Physical pixels per view pixel. */
    double getDeviceScaleFactor(CefBrowser browser);

    /** A painted frame: BGRA, {@code width * height} pixels, of which the dirty rectangles changed. */
    void onPaint(CefBrowser browser, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer,
                 int width, int height);
}

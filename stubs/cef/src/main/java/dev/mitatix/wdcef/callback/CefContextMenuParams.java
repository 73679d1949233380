// Stand-in for the embedded Chromium binding's context menu parameters.
package dev.mitatix.wdcef.callback;

public interface CefContextMenuParams {
}

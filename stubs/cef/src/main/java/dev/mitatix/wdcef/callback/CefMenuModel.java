// Stand-in for the embedded Chromium binding's context menu model.
package dev.mitatix.wdcef.callback;

public interface CefMenuModel {
    boolean clear();
}

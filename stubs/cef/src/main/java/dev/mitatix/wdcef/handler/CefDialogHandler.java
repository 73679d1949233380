// Stand-in for the embedded Chromium binding's file dialog callback.
package dev.mitatix.wdcef.handler;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.callback.CefFileDialogCallback;

import java.util.Vector;

public interface CefDialogHandler {

    enum FileDialogMode { }

    boolean onFileDialog(CefBrowser browser, FileDialogMode mode, String title, String defaultFilePath,
                         Vector<String> acceptFilters, Vector<String> acceptExtensions,
                         Vector<String> acceptDescriptions, CefFileDialogCallback callback);
}

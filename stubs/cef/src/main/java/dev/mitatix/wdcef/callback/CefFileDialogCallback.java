// Stand-in for the embedded Chromium binding's file dialog answer.
package dev.mitatix.wdcef.callback;

public interface CefFileDialogCallback {
    void Cancel();
}

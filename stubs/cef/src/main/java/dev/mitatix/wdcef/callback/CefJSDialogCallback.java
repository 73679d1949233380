// Stand-in for the embedded Chromium binding's JavaScript dialog answer.
package dev.mitatix.wdcef.callback;

public interface CefJSDialogCallback {
    void Continue(boolean success, String userInput);
}

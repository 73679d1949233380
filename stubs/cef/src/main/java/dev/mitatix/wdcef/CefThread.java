// Stand-in for the embedded Chromium binding's CEF thread: the thread its tasks and message loop run on.
package dev.mitatix.wdcef;

public interface CefThread {

    /** Queues a task for the CEF thread. */
    void execute(Runnable task);

    /** Tells the CEF thread that work is waiting. */
    void wakeUp();
}

// Stand-in for the embedded Chromium binding's own CEF thread: one daemon thread that runs queued tasks and pumps the loop.
package dev.mitatix.wdcef;

import java.util.ArrayDeque;

public class CefDedicatedThread implements CefThread {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private Thread thread;

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
        if (thread == null) {
            thread = new Thread(this::loop, "CEF");
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public synchronized void wakeUp() {
        notifyAll();
    }

    private void loop() {
        while (true) {
            Runnable task;
            synchronized (this) {
                if (tasks.isEmpty()) {
                    try {
                        // The message loop also runs on its own every few milliseconds.
                        wait(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = tasks.poll();
            }
            if (task != null) {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            CefApp.pumpMessageLoop();
        }
    }
}

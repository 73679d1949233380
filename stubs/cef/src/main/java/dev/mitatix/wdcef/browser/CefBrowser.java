// Stand-in for the embedded Chromium binding's off-screen browser: "loads" a URL by firing the client's
// load, address and title callbacks, paints a plain frame of its view size, and keeps the input,
// focus, history, size, visibility, frame rate, audio and script calls it is given.
package dev.mitatix.wdcef.browser;

import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.CefClient;
import dev.mitatix.wdcef.handler.CefDisplayHandlerAdapter;
import dev.mitatix.wdcef.handler.CefLoadHandler;
import dev.mitatix.wdcef.handler.CefRenderHandler;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CefBrowser {

    private static final CefFrame MAIN_FRAME = new CefFrame(true);

    private final CefClient client;
    private final boolean transparent;
    private final CefRenderHandler render;
    private final List<String> history = new ArrayList<String>();
    private final List<String> events = new ArrayList<String>();
    private final List<String> scripts = new ArrayList<String>();
    private int historyIndex = -1;
    private String pendingUrl;
    private volatile String url;
    private boolean created;
    private boolean closed;
    private boolean focused;
    private boolean hidden;
    private boolean muted;
    private int frameRate = 30;
    private boolean paintPending;
    private long lastPaint;

    protected CefBrowser(CefClient client, String url, boolean transparent, CefRenderHandler render) {
        this.client = client;
        this.pendingUrl = url;
        this.transparent = transparent;
        this.render = render;
    }

    /** Starts the browser and loads the URL it was created with. */
    public synchronized void createImmediately() {
        if (created || closed) {
            return;
        }
        created = true;
        loadURL(pendingUrl);
    }

    public synchronized void loadURL(String target) {
        if (closed) {
            return;
        }
        if (!created) {
            pendingUrl = target;
            return;
        }
        // A new page drops the forward history.
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(target);
        historyIndex = history.size() - 1;
        navigate(target);
    }

    public synchronized boolean canGoBack() { return historyIndex > 0; }

    public synchronized boolean canGoForward() { return historyIndex < history.size() - 1; }

    public synchronized void goBack() {
        if (canGoBack()) {
            navigate(history.get(--historyIndex));
        }
    }

    public synchronized void goForward() {
        if (canGoForward()) {
            navigate(history.get(++historyIndex));
        }
    }

    public String getURL() { return url; }

    /**
     * No page is fetched. The load and display callbacks fire on the CEF thread with status 200
     * and the URL as the title, whatever the URL. A real CEF load reports the server's status and
     * the page's own title.
     */
    private void navigate(final String target) {
        final boolean back = canGoBack();
        final boolean forward = canGoForward();
        CefApp.getThread().execute(new Runnable() {
            @Override
            public void run() {
                if (isClosed()) {
                    return;
                }
                CefLoadHandler load = client.getLoadHandler();
                CefDisplayHandlerAdapter display = client.getDisplayHandler();
                if (load != null) {
                    load.onLoadingStateChange(CefBrowser.this, true, back, forward);
                }
                url = target;
                if (display != null) {
                    display.onAddressChange(CefBrowser.this, MAIN_FRAME, target);
                    display.onTitleChange(CefBrowser.this, target);
                }
                if (load != null) {
                    load.onLoadEnd(CefBrowser.this, MAIN_FRAME, 200);
                    load.onLoadingStateChange(CefBrowser.this, false, back, forward);
                }
                invalidate();
            }
        });
        CefApp.getThread().wakeUp();
    }

    /** Asks for a new frame, painted by the message loop. */
    public synchronized void invalidate() {
        paintPending = true;
    }

    /** The view size or scale changed: the next frame has the new size. */
    public void wasResized() {
        invalidate();
    }

    public synchronized void wasHidden(boolean hide) {
        hidden = hide;
        if (!hide) {
            paintPending = true;
        }
    }

    public synchronized boolean isHidden() { return hidden; }

    public synchronized void setWindowlessFrameRate(int rate) { frameRate = rate; }

    public synchronized int getWindowlessFrameRate() { return frameRate; }

    public synchronized void setAudioMuted(boolean mute) { muted = mute; }

    /**
     * The script is only recorded and never run, whereas CEF executes it in the page.
     */
    public synchronized void executeJavaScript(String code, String scriptUrl, int line) {
        scripts.add(code);
    }

    public synchronized void setFocus(boolean focus) {
        focused = focus;
        events.add("focus " + focus);
    }

    /**
     * These input calls are only logged as text for getEvents. No page receives them, whereas CEF
     * delivers them to the page.
     */
    public synchronized void sendMouseMoveEvent(int x, int y, int modifiers, boolean mouseLeave) {
        events.add((mouseLeave ? "leave " : "move ") + x + "," + y + " mods=" + modifiers);
    }

    public synchronized void sendMouseClickEvent(int x, int y, int modifiers, int button, boolean mouseUp,
                                                 int clickCount) {
        events.add((mouseUp ? "up " : "down ") + x + "," + y + " mods=" + modifiers + " button=" + button
                + " count=" + clickCount);
    }

    public synchronized void sendMouseWheelEvent(int x, int y, int modifiers, int deltaX, int deltaY) {
        events.add("wheel " + x + "," + y + " mods=" + modifiers + " delta=" + deltaX + "," + deltaY);
    }

    public synchronized void sendKeyEvent(int type, int modifiers, int windowsKeyCode, int nativeKeyCode,
                                          boolean systemKey, char character, char unmodifiedCharacter) {
        events.add("key " + type + " vk=" + windowsKeyCode + " native=" + nativeKeyCode + " mods=" + modifiers
                + (systemKey ? " sys" : "") + " char=" + (int) character + "/" + (int) unmodifiedCharacter);
    }

    /** Input and focus calls taken so far, in order. */
    public synchronized List<String> getEvents() { return new ArrayList<String>(events); }

    /** Scripts run so far, in order. */
    public synchronized List<String> getScripts() { return new ArrayList<String>(scripts); }

    /**
     * force is ignored: the browser closes at once and no life-span handler is told. CEF reports a
     * closing browser through that handler.
     */
    public synchronized void close(boolean force) {
        if (closed) {
            return;
        }
        closed = true;
        onClosed();
    }

    public synchronized boolean isClosed() { return closed; }

    protected void onClosed() {
    }

    /** Message loop step: paints a pending frame once the frame rate allows it. */
    public void paintIfDue() {
        Rectangle view;
        double scale;
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (!paintPending || closed || hidden || !created || frameRate <= 0
                    || now - lastPaint < 1000 / frameRate) {
                return;
            }
            paintPending = false;
            lastPaint = now;
        }
        view = render.getViewRect(this);
        scale = render.getDeviceScaleFactor(this);
        int width = Math.max(1, (int) Math.round(view.width * scale));
        int height = Math.max(1, (int) Math.round(view.height * scale));
        // A plain page: opaque white, or fully clear for a transparent browser.
        ByteBuffer frame = ByteBuffer.allocateDirect(width * height * 4);
        byte fill = transparent ? 0 : (byte) 0xFF;
        for (int i = 0; i < frame.capacity(); i++) {
            frame.put(i, fill);
        }
        // The whole view is always reported as the one dirty rectangle, with popup false. CEF may
        // report smaller dirty regions.
        render.onPaint(this, false, new Rectangle[] { new Rectangle(0, 0, width, height) }, frame, width, height);
    }
}

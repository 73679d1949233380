/*
 * Wraps one off-screen CEF browser for a single screen. CEF's paint callback copies each frame
 * into a private direct buffer and accumulates the changed region. The host's render thread drains
 * that buffer through upload, and both sides hold the object's monitor. Lifecycle decisions arrive
 * through apply, which pushes frame rate, hidden state and volume to CEF only when they differ
 * from the last values sent. Navigation, title, cursor, loading and crash notifications are stored
 * in volatile fields for other threads to read. After close, paint and apply do nothing, and the
 * browser is unregistered from its service once.
 */
package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.wdcef.CefClient;
import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.handler.CefRenderHandler;
import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.core.input.BrowserKeyEvent;
import dev.mitatix.webdisplays.core.lifecycle.LifecycleDecision;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;

import java.awt.Rectangle;
import java.nio.ByteBuffer;

/**
 * Un affichage : un navigateur Chromium hors ecran, sa derniere image et ses entrees.
 *
 * <p>CEF peint sur son thread ; l'hote recupere l'image par {@link #upload(FrameSink)} sur le
 * thread de rendu.
 */
public final class ScreenBrowser implements ManagedBrowser {

    private final long id;
    private final BrowserService service;
    private final CefBrowser browser;
    /**
     * Volatile because the render handler reads it from CEF's thread on every view-rect and scale
     * query, while resize writes it from the caller's thread.
     */
    private volatile ScreenResolution resolution;
    private volatile String address;
    private volatile String title;
    private volatile boolean loading;
    private volatile boolean crashed;
    private volatile int cursorType;
    /**
     * Guarded by the monitor, so a paint or apply racing with close sees it and drops its work.
     */
    private boolean closed;

    /** Derniere image peinte (BGRA) et region changee depuis le dernier envoi ; sous le verrou. */
    private ByteBuffer frame;
    private int frameWidth;
    private int frameHeight;
    private Rectangle dirty;
    /**
     * Set when the buffer is reallocated, so the next upload sends the whole image even if no
     * dirty rectangle was reported.
     */
    private boolean fullFrame;

    /** Volume de l'ecran (reglage x volume du jeu), multiplie par celui de la decision. */
    private volatile double screenVolume = 1;
    /**
     * The sentinels -1, null and -1 mean nothing has been sent yet, so the first apply always
     * pushes all three settings. The volume sentinel also tells onLoadEnd that there is no volume
     * to restore yet.
     */
    private int frameRate = -1;
    private Boolean hidden;
    private double volume = -1;

    ScreenBrowser(long id, BrowserService service, CefClient client, String url,
                  ScreenResolution resolution, boolean transparent) {
        this.id = id;
        this.service = service;
        this.resolution = resolution;
        // The handler reads the current resolution on every call, so resize only has to swap the
        // field and call wasResized.
        this.browser = client.createBrowser(url, transparent, new CefRenderHandler() {
            @Override
            public Rectangle getViewRect(CefBrowser b) {
                ScreenResolution r = ScreenBrowser.this.resolution;
                return new Rectangle(0, 0, r.width(), r.height());
            }

            @Override
            public double getDeviceScaleFactor(CefBrowser b) {
                return ScreenBrowser.this.resolution.deviceScale();
            }

            @Override
            public void onPaint(CefBrowser b, boolean popup, Rectangle[] dirtyRects, ByteBuffer buffer,
                                int width, int height) {
                // Popup frames are ignored, and only the main view is copied into the frame.
                if (!popup) {
                    paint(dirtyRects, buffer, width, height);
                }
            }
        });
    }

    CefBrowser cefBrowser() {
        return browser;
    }

    void start() {
        browser.createImmediately();
    }

    @Override
    public long id() {
        return id;
    }

    // --- Notifications CEF, relayees par BrowserService ---

    void onLoadingStateChange(boolean isLoading) {
        this.loading = isLoading;
    }

    void onLoadEnd() {
        // A new page starts its media at full volume, so the current volume is set again.
        synchronized (this) {
            // A negative volume means apply has not run yet, so there is no level to restore.
            if (volume >= 0) {
                browser.executeJavaScript(volumeScript(volume), browser.getURL(), 0);
            }
        }
    }

    void onAddressChange(String url) {
        this.address = url;
    }

    void onTitleChange(String title) {
        this.title = title;
    }

    void onCursorChange(int cursorType) {
        this.cursorType = cursorType;
    }

    void onRenderProcessTerminated(String reason) {
        CoreLog.warn("Processus de rendu de l'affichage #" + id + " termine : " + reason);
        // The manager checks this flag on its next update, closes this browser and builds a new
        // one for the screen.
        this.crashed = true;
    }

    public String currentUrl() {
        return address;
    }

    // --- Cycle de vie ---

    @Override
    public void loadUrl(String url) {
        browser.loadURL(url);
    }

    @Override
    public void resize(ScreenResolution resolution) {
        // The field is written before wasResized, so when CEF asks getViewRect for the new size it
        // gets the new resolution.
        this.resolution = resolution;
        browser.wasResized();
    }

    void screenVolume(double volume) {
        this.screenVolume = volume;
    }

    @Override
    public synchronized void apply(LifecycleDecision decision, double deltaTime) {
        if (closed) {
            return;
        }
        if (decision.frameRate() != frameRate) {
            frameRate = decision.frameRate();
            browser.setWindowlessFrameRate(frameRate);
        }
        // A null value on the first call forces wasHidden to be sent once, whatever the decision
        // says.
        if (hidden == null || hidden != decision.hidden()) {
            hidden = decision.hidden();
            browser.wasHidden(hidden);
        }
        // Rounded like the policy's volume, so small changes of the game volume cause no script.
        double v = Math.round(Math.max(0, Math.min(1, decision.volume() * screenVolume)) * 100) / 100.0;
        // The rounded value is compared with the last one sent. For example, 0.9 x 0.5 gives 45
        // after rounding, so the volume is 0.45, and a later 0.9 x 0.501 also rounds to 0.45 and
        // sends nothing.
        if (v != volume) {
            // The browser is muted when the decision says so or when the level is 0. The volume
            // script still runs, so page media follows the new level.
            browser.setAudioMuted(decision.muted() || v <= 0);
            browser.executeJavaScript(volumeScript(v), browser.getURL(), 0);
            volume = v;
        }
    }

    private static String volumeScript(double v) {
        // The script reaches only the audio and video elements present when it runs. Elements
        // added later keep their own volume until the next change or the next onLoadEnd.
        return "document.querySelectorAll('audio,video').forEach(function(m){m.volume=" + v + ";});";
    }

    @Override
    public boolean isCrashed() {
        return crashed;
    }

    @Override
    public void close() {
        // The flag is set and the frame dropped under the lock, so a concurrent paint or upload
        // stops at once. A second close returns here, so CEF close and unregister run only once.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            frame = null;
            dirty = null;
        }
        browser.close(true);
        service.unregister(this);
    }

    // --- Image ---

    synchronized void paint(Rectangle[] dirtyRects, ByteBuffer buffer, int width, int height) {
        if (closed) {
            return;
        }
        // The buffer is reallocated only when the size changes. A 128x64 frame takes 128 * 64 * 4
        // = 32768 bytes, and fullFrame makes the next upload send all of it.
        if (frame == null || width != frameWidth || height != frameHeight) {
            frame = ByteBuffer.allocateDirect(width * height * 4);
            frameWidth = width;
            frameHeight = height;
            fullFrame = true;
        }
        // Position 0 and a limit of exactly one frame make put copy width * height * 4 bytes
        // starting at the first pixel, whatever the incoming buffer's state.
        buffer.position(0).limit(width * height * 4);
        frame.clear();
        frame.put(buffer);
        // After the put, clear rewinds the frame to position 0 and full capacity, so the sink
        // reads it from the start.
        frame.clear();
        for (Rectangle r : dirtyRects) {
            // Rectangles from successive paints are merged into one bounding box until the next
            // upload. For example, (0,0,10,10) and (20,20,5,5) become (0,0,25,25).
            dirty = dirty == null ? new Rectangle(r) : dirty.union(r);
        }
    }

    /**
     * Envoie la derniere image au {@code sink} si elle a change depuis le dernier envoi ; l'image
     * entiere apres un changement de taille.
     */
    public synchronized void upload(FrameSink sink) {
        // Nothing is sent before the first paint, or when nothing changed since the last upload.
        if (frame == null || (dirty == null && !fullFrame)) {
            return;
        }
        // The merged dirty box is clipped to the current frame bounds. After a reallocation the
        // whole frame is sent instead.
        Rectangle r = fullFrame ? new Rectangle(0, 0, frameWidth, frameHeight)
                : dirty.intersection(new Rectangle(0, 0, frameWidth, frameHeight));
        sink.upload(frame, frameWidth, frameHeight, r.x, r.y, r.width, r.height, fullFrame);
        // The buffer is rewound in case the sink moved its position, then the change markers are
        // reset so the same image is not sent twice.
        frame.clear();
        dirty = null;
        fullFrame = false;
    }

    // --- Entrees ---

    public void sendMouseMove(int x, int y, int modifiers) {
        browser.sendMouseMoveEvent(x, y, modifiers, false);
    }

    public void sendMouseLeave(int x, int y, int modifiers) {
        // A leave is sent as a move event with the leave flag set.
        browser.sendMouseMoveEvent(x, y, modifiers, true);
    }

    public void sendMouseClick(int x, int y, int modifiers, int button, boolean mouseUp, int clickCount) {
        browser.sendMouseClickEvent(x, y, modifiers, button, mouseUp, clickCount);
    }

    public void sendMouseWheel(int x, int y, int modifiers, int deltaX, int deltaY) {
        browser.sendMouseWheelEvent(x, y, modifiers, deltaX, deltaY);
    }

    public void sendKey(BrowserKeyEvent e) {
        browser.sendKeyEvent(e.type().cefValue(), e.modifiers(), e.windowsKeyCode(), e.nativeKeyCode(),
                e.systemKey(), e.character(), e.unmodifiedCharacter());
    }

    public void setFocus(boolean focus) {
        browser.setFocus(focus);
    }

    public void goBack() {
        browser.goBack();
    }

    public void goForward() {
        browser.goForward();
    }
}

// Stand-in for the embedded Chromium binding's application object: startup, the one instance, its clients and message loop.
package dev.mitatix.wdcef;

import dev.mitatix.wdcef.browser.CefBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CefApp {

    public enum CefAppState { NONE, STARTED, INITIALIZED, TERMINATED }

    /** No Chromium is embedded in the stand-in, so it names itself instead of a Chrome version. */
    public static final String VERSION = "stand-in";

    private static CefThread thread;
    private static volatile CefAppState state = CefAppState.NONE;
    private static CefApp instance;

    private final List<CefClient> clients = new CopyOnWriteArrayList<CefClient>();

    private CefApp() {
    }

    /** The browsers open in every client: what the host's checks look at. */
    public static List<CefBrowser> openBrowsers() {
        List<CefBrowser> open = new ArrayList<CefBrowser>();
        if (instance != null) {
            for (CefClient c : instance.clients) {
                open.addAll(c.browsers);
            }
        }
        return open;
    }

    public static void setThread(CefThread t) {
        thread = t;
    }

    public static CefThread getThread() {
        return thread;
    }

    /** No native code is loaded by the stand-in; startup happens once per process. */
    public static synchronized boolean startup(String[] args) {
        if (state != CefAppState.NONE) {
            return false;
        }
        state = CefAppState.STARTED;
        return true;
    }

    /** The one instance; it initializes only after startup and never again after dispose. */
    public static synchronized CefApp getInstance(String[] args, CefSettings settings) {
        if (instance == null) {
            instance = new CefApp();
            if (state == CefAppState.STARTED) {
                state = CefAppState.INITIALIZED;
            }
        }
        return instance;
    }

    public static CefAppState getState() {
        return state;
    }

    /** Runs one pass of the message loop: browsers with a pending frame paint it. */
    public static void pumpMessageLoop() {
        CefApp app = instance;
        if (app == null || state != CefAppState.INITIALIZED) {
            return;
        }
        for (CefClient c : app.clients) {
            c.pump();
        }
    }

    public CefClient createClient() {
        CefClient c = new CefClient();
        clients.add(c);
        return c;
    }

    public CefVersion getVersion() {
        return new CefVersion(VERSION);
    }

    public synchronized void dispose() {
        for (CefClient c : clients) {
            c.dispose();
        }
        clients.clear();
        state = CefAppState.TERMINATED;
    }
}

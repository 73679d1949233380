/*
 * Starts Chromium (CEF) once, refusing when another embedding's classes are visible, then builds
 * settings from a BrowserConfig, creates one client shared by all screens and installs handlers
 * that route CEF notifications to the ScreenBrowser registered for each CefBrowser. The volatile
 * state gates the rest: createBrowser throws, and pump and setLanguages leave Chromium alone,
 * until start has reached READY. Language changes are queued on the CEF thread, which is then
 * woken, and the last value written there is remembered to skip repeats. The host must call pump
 * regularly so the message loop runs, and shutdown closes every registered screen before disposing
 * the app.
 */
package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.CefClient;
import dev.mitatix.wdcef.CefDedicatedThread;
import dev.mitatix.wdcef.CefSettings;
import dev.mitatix.wdcef.SystemBootstrap;
import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.wdcef.browser.CefFrame;
import dev.mitatix.wdcef.browser.CefRequestContext;
import dev.mitatix.wdcef.callback.CefContextMenuParams;
import dev.mitatix.wdcef.callback.CefFileDialogCallback;
import dev.mitatix.wdcef.callback.CefJSDialogCallback;
import dev.mitatix.wdcef.callback.CefMenuModel;
import dev.mitatix.wdcef.handler.CefContextMenuHandlerAdapter;
import dev.mitatix.wdcef.handler.CefDialogHandler;
import dev.mitatix.wdcef.handler.CefDisplayHandlerAdapter;
import dev.mitatix.wdcef.handler.CefJSDialogHandler;
import dev.mitatix.wdcef.handler.CefJSDialogHandlerAdapter;
import dev.mitatix.wdcef.handler.CefLifeSpanHandlerAdapter;
import dev.mitatix.wdcef.handler.CefLoadHandler;
import dev.mitatix.wdcef.handler.CefLoadHandlerAdapter;
import dev.mitatix.wdcef.handler.CefRequestHandler;
import dev.mitatix.wdcef.handler.CefRequestHandlerAdapter;
import dev.mitatix.wdcef.misc.BoolRef;
import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.core.install.NativePlatform;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cycle de vie de Chromium (CEF) et fabrique d'affichages.
 *
 * <p>CEF tourne sur le thread fourni par la configuration, ou sur un
 * {@link CefDedicatedThread} ; sa boucle de messages est alimentee par
 * {@link #pump()}.
 */
public final class BrowserService {

    /**
     * start moves NOT_STARTED to READY, CONFLICT or FAILED, and shutdown moves any state to
     * SHUT_DOWN; since start only acts from NOT_STARTED, no other state ever leads back to READY.
     */
    public enum State {
        /** Pas encore demarre. */
        NOT_STARTED,
        /** Pret a creer des affichages. */
        READY,
        /** Un autre mod embarque deja Chromium : desactive pour eviter un plantage. */
        CONFLICT,
        /** Le demarrage a echoue ; voir {@link #problem()}. */
        FAILED,
        /** Arrete. */
        SHUT_DOWN
    }

    /** Classes d'autres integrations de Chromium ; leur presence desactive le mode web. */
    static final String[] CONFLICTING_CLASSES =
            { "org.cef.CefApp", "com.cinemamod.mcef.MCEF", "me.friwi.jcefmaven.CefAppBuilder" };

    /**
     * Volatile because pump, setLanguages, createBrowser and the language task run on the CEF
     * thread all read it without taking the monitor that start and shutdown hold.
     */
    private volatile State state = State.NOT_STARTED;
    /**
     * Set only when start ends in CONFLICT or FAILED; it stays null after a successful start.
     */
    private volatile String problem;
    /**
     * Kept for createBrowser, which reads transparentByDefault from it; it is stored even when
     * start then ends in CONFLICT or FAILED.
     */
    private BrowserConfig config;
    /**
     * Assigned by getInstance; shutdown disposes it when READY, or when FAILED after getInstance
     * had already returned.
     */
    private CefApp app;
    /**
     * One client shared by every ScreenBrowser; the handlers installed on it are the only route
     * from CEF callbacks to the screens.
     */
    private CefClient client;
    /**
     * Handler callbacks only receive the CefBrowser, so this map finds its screen; being
     * concurrent, lookups need no service lock while createBrowser and unregister add and remove
     * entries.
     */
    private final Map<CefBrowser, ScreenBrowser> screens = new ConcurrentHashMap<CefBrowser, ScreenBrowser>();

    /** Langue des pages (header Accept-Language), tenue a jour par l'hote. */
    private volatile String languages = BrowserLanguage.acceptLanguages(null);
    /** Derniere valeur ecrite dans les preferences Chromium (CEF thread). */
    private String appliedLanguages;

    public State state() { return state; }

    public String problem() { return problem; }

    public boolean isReady() { return state == State.READY; }

    /**
     * Demarre Chromium. Sans effet si un demarrage a deja eu lieu.
     *
     * @return l'etat resultant
     */
    public synchronized State start(BrowserConfig cfg) {
        // A second call, even after a conflict, a failure or shutdown, returns the current state
        // without retrying.
        if (state != State.NOT_STARTED) {
            return state;
        }
        this.config = cfg;

        // Checked before any native library is loaded or CEF is started, so a conflict leaves CEF
        // untouched in this process.
        String conflict = detectConflict();
        if (conflict != null) {
            this.problem = "Un autre mod embarque deja Chromium (" + conflict
                    + ") : le mode web de WebDisplays est desactive pour eviter un plantage.";
            CoreLog.warn(this.problem);
            return this.state = State.CONFLICT;
        }

        try {
            // Made absolute once because the library loader below and several settings paths are
            // built from it.
            final File nativeDir = cfg.nativeDir.getAbsoluteFile();
            NativePlatform platform = NativePlatform.current();

            SystemBootstrap.setLoader(new SystemBootstrap.Loader() {
                @Override
                public void loadLibrary(String name) {
                    // The platform file name comes from System.mapLibraryName, for example
                    // libname.so on Linux or name.dll on Windows, always resolved inside
                    // nativeDir.
                    System.load(new File(nativeDir, System.mapLibraryName(name)).getAbsolutePath());
                }
            });

            // Chosen before startup, so CEF runs on the host's thread when the config gives one,
            // otherwise on a new CefDedicatedThread.
            CefApp.setThread(cfg.thread != null ? cfg.thread : new CefDedicatedThread());

            // The same switch array is passed to startup and later to getInstance.
            String[] switches = switches(cfg);
            if (!CefApp.startup(switches)) {
                throw new IllegalStateException("CefApp.startup a echoue");
            }

            // The profile folder is created when absent; if that fails, the exception below ends
            // start as FAILED through the catch.
            if (!cfg.profileDir.isDirectory() && !cfg.profileDir.mkdirs()) {
                throw new IllegalStateException("Impossible de creer le profil " + cfg.profileDir);
            }

            CefSettings settings = new CefSettings();
            settings.windowless_rendering_enabled = true;
            // The helper executable named by the platform is looked up in nativeDir, next to the
            // resources and the locales folder.
            settings.browser_subprocess_path = new File(nativeDir,
                    platform.helperExecutable()).getAbsolutePath();
            settings.resources_dir_path = nativeDir.getAbsolutePath();
            settings.locales_dir_path = new File(nativeDir, "locales").getAbsolutePath();
            settings.root_cache_path = cfg.profileDir.getAbsolutePath();
            // Cache data goes to the default subfolder of the profile root, and session cookies
            // are kept across restarts.
            settings.cache_path = new File(cfg.profileDir, "default").getAbsolutePath();
            settings.persist_session_cookies = true;
            settings.log_file = new File(cfg.profileDir, "chromium.log").getAbsolutePath();
            settings.log_severity = CefSettings.LogSeverity.LOGSEVERITY_WARNING;
            // 0 when DevTools is off, since the config clamps negative ports to 0.
            settings.remote_debugging_port = cfg.devToolsPort;
            // Locale de Chromium : tag primaire de la liste de langues courante.
            settings.locale = BrowserLanguage.primaryTag(this.languages);

            this.app = CefApp.getInstance(switches, settings);
            this.client = app.createClient();
            // getInstance and createClient can return without CEF being initialized, so the state
            // is checked here; app is already set in that case, which is why shutdown disposes it
            // from FAILED.
            if (CefApp.getState() != CefApp.CefAppState.INITIALIZED) {
                throw new IllegalStateException("Initialisation de CEF refusee (etat "
                        + CefApp.getState() + "). Le profil est peut-etre utilise par une autre instance du jeu.");
            }
            // Handlers are installed before READY is set, so no screen is ever created on a client
            // without them.
            installHandlers();

            // Set before applyLanguages because the queued task returns early unless state is
            // READY; in the other order the first language list would never be written.
            this.state = State.READY;
            applyLanguages();
            CoreLog.info("Chromium " + app.getVersion().getChromeVersion()
                    + " pret (natifs : " + nativeDir + ")");
            if (cfg.devToolsPort > 0) {
                CoreLog.info("DevTools : http://localhost:" + cfg.devToolsPort + " dans Chrome");
            }
            return this.state = State.READY;
        } catch (Throwable t) {
            // Any Throwable, including errors from loading native libraries, ends as FAILED with
            // the message kept for problem().
            this.problem = "Demarrage de Chromium impossible : " + t;
            CoreLog.error(this.problem, t);
            return this.state = State.FAILED;
        }
    }

    /**
     * Change la langue presentee aux pages web, au format {@code Accept-Language}
     * (ex. {@code fr-FR,fr,en-US,en}). Appliquee tout de suite si Chromium est
     * pret ; les valeurs nulles ou vides sont ignorees.
     */
    public void setLanguages(String acceptLanguages) {
        // Null or empty values keep the previous list instead of clearing it.
        if (acceptLanguages == null || acceptLanguages.isEmpty()) {
            return;
        }
        this.languages = acceptLanguages;
        // Before READY only the field changes; start then reads it for settings.locale and applies
        // it once READY.
        if (state == State.READY) {
            applyLanguages();
        }
    }

    /** Header {@code Accept-Language} courant. */
    public String languages() {
        return languages;
    }

    /**
     * Ecrit la langue courante dans les preferences Chromium, sur le thread
     * CEF. Sans effet si la valeur n'a pas change ou si Chromium n'est plus pret.
     */
    private void applyLanguages() {
        // Captured now, so each queued task writes the value that was current when it was queued.
        final String wanted = this.languages;
        CefApp.getThread().execute(new Runnable() {
            @Override
            public void run() {
                // appliedLanguages is only read and written inside these tasks; for example two
                // calls with fr-FR,fr,en-US,en write the preference once. The state check drops
                // tasks that run after shutdown.
                if (wanted.equals(appliedLanguages) || state != State.READY) {
                    return;
                }
                // A non-null result is an error text; appliedLanguages then stays unchanged, so
                // the same value is tried again by the next call.
                String error = CefRequestContext.getGlobalContext()
                        .setPreference("intl.accept_languages", wanted);
                if (error != null) {
                    CoreLog.warn("Langue de Chromium non appliquee (" + wanted + ") : " + error);
                    return;
                }
                appliedLanguages = wanted;
                CoreLog.info("Langue des pages web : " + wanted);
            }
        });
        // Woken after queuing so the CEF thread picks up the task.
        CefApp.getThread().wakeUp();
    }

    /**
     * Fixed switches first, then the renderer limit (at least 1 from the config), then host extras
     * last; with limit 4 and no extras the array has six entries ending in
     * --renderer-process-limit=4.
     */
    static String[] switches(BrowserConfig cfg) {
        List<String> s = new ArrayList<String>();
        // Lecture automatique des medias sans geste de l'utilisateur.
        s.add("--autoplay-policy=no-user-gesture-required");
        // Pas de ralentissement des timers ni du rendu en arriere-plan.
        s.add("--disable-background-timer-throttling");
        s.add("--disable-renderer-backgrounding");
        s.add("--disable-backgrounding-occluded-windows");
        s.add("--disable-features=CalculateNativeWinOcclusion,SpareRendererForSitePerProcess");
        s.add("--renderer-process-limit=" + cfg.rendererProcessLimit);
        s.addAll(cfg.extraSwitches);
        return s.toArray(new String[0]);
    }

    /**
     * Both this class's loader and the calling thread's context loader are tried, since a class
     * may be visible to only one of them; the first listed name found is returned.
     */
    static String detectConflict() {
        for (String name : CONFLICTING_CLASSES) {
            if (isClassPresent(name, BrowserService.class.getClassLoader())
                    || isClassPresent(name, Thread.currentThread().getContextClassLoader())) {
                return name;
            }
        }
        return null;
    }

    private static boolean isClassPresent(String name, ClassLoader loader) {
        if (loader == null) {
            return false;
        }
        try {
            // initialize is false, so looking the class up runs none of its static initializers;
            // any Throwable, not only ClassNotFoundException, counts as absent.
            Class.forName(name, false, loader);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Cree un affichage.
     *
     * @throws IllegalStateException si Chromium n'est pas {@link State#READY}
     */
    public ScreenBrowser createBrowser(long id, String url, ScreenResolution resolution) {
        // Also throws after shutdown, since state is then SHUT_DOWN.
        if (state != State.READY) {
            throw new IllegalStateException("Chromium n'est pas pret (" + state + ")");
        }
        // Every screen uses the shared client and the config's default transparency.
        ScreenBrowser screen = new ScreenBrowser(id, this, client, url, resolution,
                config.transparentByDefault);
        // Registered before screen.start(), so callbacks caused by starting it already find the
        // screen.
        screens.put(screen.cefBrowser(), screen);
        screen.start();
        return screen;
    }

    /**
     * Package-level so ScreenBrowser can remove itself; later callbacks for its CefBrowser then
     * find no screen and are ignored.
     */
    void unregister(ScreenBrowser screen) {
        screens.remove(screen.cefBrowser());
    }

    public Collection<ScreenBrowser> browsers() {
        // A copy, so callers such as shutdown can iterate it while entries are removed from the
        // map.
        return new ArrayList<ScreenBrowser>(screens.values());
    }

    /**
     * Pompe la boucle de messages CEF. Sans effet tant que Chromium n'est
     * pas pret.
     */
    public void pump() {
        // Before READY and after shutdown the loop is not pumped, so the host may call this every
        // tick from the beginning.
        if (state == State.READY) {
            CefApp.pumpMessageLoop();
        }
    }

    /** Ferme les affichages puis arrete Chromium. */
    public synchronized void shutdown() {
        // From any other state, shutdown only marks SHUT_DOWN, after disposing the app that a
        // start refused after getInstance left behind.
        if (state != State.READY) {
            if (state == State.FAILED && app != null) {
                app.dispose();
            }
            this.state = State.SHUT_DOWN;
            return;
        }
        // Screens are closed before the app is disposed, iterating the snapshot from browsers().
        for (ScreenBrowser s : browsers()) {
            s.close();
        }
        app.dispose();
        this.state = State.SHUT_DOWN;
    }

    private ScreenBrowser screenOf(CefBrowser browser) {
        // A null browser yields null, as an unregistered one does, so every handler only needs a
        // single null check.
        return browser != null ? screens.get(browser) : null;
    }

    /** Relie les notifications CEF aux {@link ScreenBrowser} correspondants. */
    private void installHandlers() {
        // Returning true cancels the popup window; a non-empty target URL is loaded into the
        // browser that asked for it instead.
        client.addLifeSpanHandler(new CefLifeSpanHandlerAdapter() {
            @Override
            public boolean onBeforePopup(CefBrowser browser, CefFrame frame,
                                         String targetUrl, String targetFrameName) {
                // La popup est chargee dans le navigateur existant ; aucune
                // fenetre n'est creee.
                if (targetUrl != null && !targetUrl.isEmpty()) {
                    browser.loadURL(targetUrl);
                }
                return true;
            }
        });
        client.addLoadHandler(new CefLoadHandlerAdapter() {
            @Override
            public void onLoadingStateChange(CefBrowser browser, boolean isLoading,
                                             boolean canGoBack, boolean canGoForward) {
                ScreenBrowser s = screenOf(browser);
                if (s != null) {
                    s.onLoadingStateChange(isLoading);
                }
            }

            @Override
            public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
                ScreenBrowser s = screenOf(browser);
                // Only main-frame loads reach the screen; load ends of subframes are ignored.
                if (s != null && frame.isMain()) {
                    s.onLoadEnd();
                }
            }

            @Override
            public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode,
                                    String errorText, String failedUrl) {
                // Erreurs de la page principale journalisees seulement.
                if (errorCode != CefLoadHandler.ErrorCode.ERR_ABORTED && frame.isMain()) {
                    CoreLog.warn("Echec de chargement " + errorCode + " ("
                            + errorText + ") : " + failedUrl);
                }
            }
        });
        client.addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public void onAddressChange(CefBrowser browser, CefFrame frame, String url) {
                ScreenBrowser s = screenOf(browser);
                if (s != null && frame.isMain()) {
                    // Address changes of subframes are dropped, so the screen only tracks the main
                    // page URL.
                    s.onAddressChange(url);
                }
            }

            @Override
            public void onTitleChange(CefBrowser browser, String title) {
                ScreenBrowser s = screenOf(browser);
                if (s != null) {
                    s.onTitleChange(title);
                }
            }

            @Override
            public boolean onCursorChange(CefBrowser browser, int cursorType) {
                ScreenBrowser s = screenOf(browser);
                if (s != null) {
                    s.onCursorChange(cursorType);
                }
                // Returning true marks the cursor change as handled, even for browsers that have
                // no screen.
                return true;
            }

            @Override
            public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level,
                                            String message, String source, int line) {
                // On ne relaie que les erreurs, et en debug.
                if (level == CefSettings.LogSeverity.LOGSEVERITY_ERROR) {
                    CoreLog.debug("[JS] " + message + " (" + source + ":" + line + ")");
                }
                // Returning false does not mark the console message as handled.
                return false;
            }
        });
        client.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public void onRenderProcessTerminated(CefBrowser browser, CefRequestHandler.TerminationStatus status,
                                                  int errorCode, String errorString) {
                ScreenBrowser s = screenOf(browser);
                if (s != null) {
                    // Status, error code and text are joined with spaces into one string for the
                    // screen.
                    s.onRenderProcessTerminated(status + " " + errorCode + " " + errorString);
                }
            }
        });
        // Les dialogues de choix de fichier sont toujours annules.
        client.addDialogHandler(new CefDialogHandler() {
            @Override
            public boolean onFileDialog(CefBrowser browser, CefDialogHandler.FileDialogMode mode,
                                        String title, String defaultFilePath,
                                        Vector<String> acceptFilters,
                                        Vector<String> acceptExtensions,
                                        Vector<String> acceptDescriptions,
                                        CefFileDialogCallback callback) {
                // Cancelled at once and marked handled with true, so no native file chooser is
                // opened.
                callback.Cancel();
                return true;
            }
        });
        // Le menu contextuel natif est vide pour ne jamais s'afficher.
        client.addContextMenuHandler(new CefContextMenuHandlerAdapter() {
            @Override
            public void onBeforeContextMenu(CefBrowser browser, CefFrame frame,
                                            CefContextMenuParams params, CefMenuModel model) {
                // Clearing the model leaves no entries, which is how the menu is kept from
                // showing.
                model.clear();
            }
        });
        // Dialogues JavaScript traites sans dialogue natif : alert() acquittee,
        // confirm()/prompt() refusees, beforeunload accepte.
        client.addJSDialogHandler(new CefJSDialogHandlerAdapter() {
            @Override
            public boolean onJSDialog(CefBrowser browser, String originUrl, CefJSDialogHandler.JSDialogType dialogType,
                                      String messageText, String defaultPromptText,
                                      CefJSDialogCallback callback, BoolRef suppressMessage) {
                // The first argument is success: true only for alerts, so confirm() and prompt()
                // see a dismissed dialog.
                callback.Continue(dialogType == CefJSDialogHandler.JSDialogType.JSDIALOGTYPE_ALERT, null);
                return true;
            }

            @Override
            public boolean onBeforeUnloadDialog(CefBrowser browser, String messageText,
                                                boolean isReload, CefJSDialogCallback callback) {
                // Accepting lets the navigation or close go on without asking the user.
                callback.Continue(true, null);
                return true;
            }
        });
    }
}

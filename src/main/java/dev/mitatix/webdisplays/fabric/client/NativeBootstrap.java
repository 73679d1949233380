/*
 * Decides whether the native Chromium runtime may start, installs its files on a background thread
 * and starts the shared BrowserService, publishing progress through phase and status. init checks
 * the dev directory property, then the embedded manifest entry for this platform, then the saved
 * consent; accept and refuse record a new consent and may move the phase on. start runs at most
 * once per process because the started flag is never cleared, and run, on its own daemon thread,
 * writes phase and status, which are volatile so other threads see each update. The state-changing
 * entry points are synchronized on the class; the getters are not.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.core.browser.BrowserConfig;
import dev.mitatix.webdisplays.core.browser.BrowserService;
import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.config.ClientConfig;
import dev.mitatix.webdisplays.core.install.HttpsDownloader;
import dev.mitatix.webdisplays.core.install.NativeInstaller;
import dev.mitatix.webdisplays.core.install.NativeManifest;
import dev.mitatix.webdisplays.core.install.NativePlatform;

import java.io.File;
import java.net.URI;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

public final class NativeBootstrap {
    /**
     * Started by run and stopped by shutdown; one instance for the whole client.
     */
    public static final BrowserService SERVICE = new BrowserService();

    public enum Phase {
        /** The player has not given consent yet. */
        WAITING_CONSENT,
        /** Consent declined; Chromium will not be downloaded. */
        REFUSED,
        /** No native build exists for this platform. */
        UNSUPPORTED,
        /** Download / extract / browser startup in progress. */
        STARTING,
        /**
         * The browser service reported READY after startup.
         */
        READY,
        /**
         * Install or startup threw, or the service ended in another state; status carries the
         * reason.
         */
        FAILED
    }

    /** Developer escape hatch: a directory of extracted natives (skips manifest). */
    private static final String DEV_DIR = System.getProperty("webdisplays.nativeDir");

    /**
     * Written from the install thread and read from others, hence volatile; it stays
     * WAITING_CONSENT until init decides.
     */
    private static volatile Phase phase = Phase.WAITING_CONSENT;
    private static volatile class_2561 status = class_2561.method_43473();
    /**
     * Guards start; set only under the class lock.
     */
    private static boolean started;
    /**
     * Manifest entry for this platform; it stays null in dev mode, on an unsupported platform, or
     * when the manifest cannot be read.
     */
    private static NativeManifest.Entry archive;

    private NativeBootstrap() {
    }

    /** Evaluates platform support and consent, starts if allowed. */
    public static synchronized void init() {
        // A dev directory skips the manifest and the consent check entirely.
        if (isDev()) {
            start();
            return;
        }
        // A manifest read failure is logged and treated like a missing entry, which ends in
        // UNSUPPORTED.
        try {
            archive = NativeManifest.embedded().entry(NativePlatform.current());
        } catch (Exception e) {
            CoreLog.error("Manifeste des natifs illisible", e);
        }
        if (archive == null) {
            phase = Phase.UNSUPPORTED;
            status = class_2561.method_43469("webdisplayimproved.status.unsupported",
                    NativePlatform.current().id());
            return;
        }
        // Any consent other than ACCEPTED leaves the phase at REFUSED or WAITING_CONSENT without
        // downloading.
        ChromiumConsent consent = ClientSettings.get().consent();
        if (consent == ChromiumConsent.ACCEPTED) {
            start();
        } else {
            setWaiting(consent);
        }
    }

    /** Records consent and kicks off the download. */
    public static synchronized void accept() {
        // Saved before starting, so the consent persists even if the install later fails.
        ClientSettings.get().setConsent(ChromiumConsent.ACCEPTED);
        ClientSettings.save();
        // Starts only from a waiting phase; an UNSUPPORTED platform, or a run already under way or
        // finished, is left alone.
        if (phase == Phase.WAITING_CONSENT || phase == Phase.REFUSED) {
            start();
        }
    }

    public static synchronized void refuse() {
        ClientSettings.get().setConsent(ChromiumConsent.REFUSED);
        ClientSettings.save();
        // A refusal after installation has begun does not stop it; only a pending prompt flips to
        // REFUSED.
        if (phase == Phase.WAITING_CONSENT) {
            setWaiting(ChromiumConsent.REFUSED);
        }
    }

    private static void setWaiting(ChromiumConsent consent) {
        // Any value other than REFUSED, including no decision yet, maps to WAITING_CONSENT.
        phase = consent == ChromiumConsent.REFUSED
                ? Phase.REFUSED : Phase.WAITING_CONSENT;
    }

    private static void start() {
        if (started) {
            return;
        }
        started = true;
        phase = Phase.STARTING;
        status = class_2561.method_43469("webdisplayimproved.status.installing", "...");
        // A daemon thread does not keep the JVM alive, so a slow download cannot hold the game
        // open on exit.
        Thread thread = new Thread(NativeBootstrap::run, "WebDisplays-Init");
        thread.setDaemon(true);
        thread.start();
    }

    public static Phase phase() {
        return phase;
    }

    /** Web content is enabled in dev mode or once the player accepted Chromium. */
    public static boolean webEnabled() {
        return isDev() || ClientSettings.get().consent() == ChromiumConsent.ACCEPTED;
    }

    /** True when the first run still needs the player's decision (and can decide). */
    public static boolean needsConsent() {
        // archive is non-null only after init found an entry for this platform, so nothing is
        // prompted before init or on an unsupported platform.
        return !isDev() && archive != null
                && ClientSettings.get().consent() != ChromiumConsent.ACCEPTED;
    }

    /** Download size for the consent text, or -1 when not applicable. */
    public static long downloadSizeMb() {
        NativeManifest.Entry entry = archive;
        // Rounded to whole mebibytes: 157286400 bytes is 150.0 and gives 150; a size of 0 or less
        // gives -1.
        return entry != null && entry.size > 0
                ? Math.round(entry.size / (1024.0 * 1024.0)) : -1;
    }

    /** Host of the download plus the path before "/releases/". */
    public static String downloadSource() {
        NativeManifest.Entry entry = archive;
        if (entry == null) {
            return "?";
        }
        try {
            // A URL with host example.org and path /owner/repo/releases/download/x.zip yields
            // example.org/owner/repo; a path without /releases/, or starting with it, yields only
            // the host.
            URI uri = URI.create(entry.url);
            String path = uri.getPath();
            int cut = path.indexOf("/releases/");
            return uri.getHost() + (cut > 0 ? path.substring(0, cut) : "");
        } catch (IllegalArgumentException e) {
            // Reached when URI.create rejects the URL; the raw string is shown instead.
            return entry.url;
        }
    }

    public static class_2561 status() {
        return status;
    }

    /** The consent prompt while a decision is pending, the status otherwise. */
    public static class_2561 hoverMessage() {
        if (needsConsent()) {
            // The prompt is given the text from ClientSetup.KEY_INTERACT as its argument.
            return class_2561.method_43469("webdisplayimproved.status.consent",
                    ClientSetup.KEY_INTERACT.method_16007());
        }
        return status;
    }

    private static boolean isDev() {
        return DEV_DIR != null && !DEV_DIR.isEmpty();
    }

    private static void run() {
        try {
            File base = new File(FabricLoader.getInstance().getGameDir().toFile(), "webdisplays");
            File nativeDir;
            if (isDev()) {
                // The dev directory is used as is, with no download and no cleanup of other
                // versions.
                nativeDir = new File(DEV_DIR);
                CoreLog.info("Natifs de developpement : " + nativeDir);
            } else {
                NativeInstaller installer = new NativeInstaller(
                        new File(base, "natives"), NativeManifest.embedded(),
                        NativePlatform.current(), new HttpsDownloader());
                // install returns the directory to load from; its listener callbacks replace the
                // volatile status text as work proceeds.
                nativeDir = installer.install(new NativeInstaller.Listener() {
                    @Override
                    public void onStatus(String message) {
                        status = class_2561.method_43469("webdisplayimproved.status.installing", message);
                        CoreLog.info(message);
                    }

                    @Override
                    public void onProgress(long done, long total) {
                        // Progress appears only when the total is known; 30 of 120 bytes gives 30
                        // * 100 / 120 = 25, multiplying first so integer division keeps the
                        // percentage.
                        if (total > 0) {
                            status = class_2561.method_43469("webdisplayimproved.status.download",
                                    Long.toString(done * 100 / total));
                        }
                    }
                });
                // Reached only when install returned without throwing.
                installer.deleteOtherVersions();
            }
            ClientConfig config = ClientSettings.get();
            // The browser profile lives in a profile folder beside natives under the game's
            // webdisplays directory; the DevTools port comes from the client settings.
            BrowserService.State state = SERVICE.start(BrowserConfig.builder(nativeDir, new File(base, "profile"))
                    .devToolsPort(config.devToolsPort())
                    .build());
            if (state == BrowserService.State.READY) {
                phase = Phase.READY;
                status = class_2561.method_43471("webdisplayimproved.status.ready");
            } else {
                phase = Phase.FAILED;
                // String.valueOf turns a null problem into the text "null" instead of failing.
                status = class_2561.method_43469("webdisplayimproved.status.failed", String.valueOf(SERVICE.problem()));
            }
        } catch (Throwable t) {
            // Catching Throwable means any failure, including errors from native loading, ends in
            // FAILED rather than leaving the phase at STARTING.
            phase = Phase.FAILED;
            status = class_2561.method_43469("webdisplayimproved.status.failed", t.getMessage());
            CoreLog.error("Initialisation de Chromium impossible", t);
        }
    }

    /** Client shutdown: stops the browser service. */
    public static void shutdown() {
        SERVICE.shutdown();
    }
}

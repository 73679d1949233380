package dev.mitatix.webdisplays.neoforge.client;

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

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Client-side lifecycle of the embedded Chromium, in three steps :
 * <ol>
 *   <li><b>Consent</b> : nothing is downloaded before the player explicitly
 *       accepts. Refusal is remembered ({@link ChromiumConsent#REFUSED}).</li>
 *   <li><b>Install</b> : once consented, the per-platform natives are
 *       installed on a background thread.</li>
 *   <li><b>Start</b> : the {@link BrowserService} is started.</li>
 * </ol>
 *
 * <p>State is observable by the UI ({@link #phase()}, {@link #status()}).
 */
public final class NativeBootstrap {

    /** High level lifecycle phase. */
    public enum Phase {
        /** Consent not given yet. Nothing downloaded. */
        WAITING_CONSENT,
        /** Consent refused. No download is started automatically. */
        REFUSED,
        /** Current platform has no artifact in the manifest. */
        UNSUPPORTED,
        /** Installing / starting. */
        STARTING,
        /** Browser running, content available. */
        READY,
        /** Initialization failed, see {@link #status()}. */
        FAILED,
    }

    /** Shared browser service. */
    public static final BrowserService SERVICE = new BrowserService();

    /** Development override: natives directory already on disk (no download). */
    private static final String DEV_DIR = System.getProperty("webdisplays.nativeDir");

    /**
     * Volatile because the WebDisplays-Init thread writes these while the UI thread reads them.
     */
    private static volatile Phase phase = Phase.WAITING_CONSENT;
    private static volatile Component status = Component.empty();
    /**
     * started and archive are written only inside the synchronized init, accept and refuse
     * methods. start() is reached only from those.
     */
    private static boolean started;
    private static NativeManifest.Entry archive;

    private NativeBootstrap() {
    }

    /** Called at client setup, decides the first phase to show. */
    public static synchronized void init() {
        // Dev mode skips the manifest and consent entirely, so archive stays null.
        if (isDev()) {
            // Dev : natives already on disk, no consent, no download.
            start();
            return;
        }
        try {
            // An unreadable manifest leaves archive null. It is then reported as UNSUPPORTED.
            archive = NativeManifest.embedded().entry(NativePlatform.current());
        } catch (Exception e) {
            CoreLog.error("Manifeste des natifs illisible", e);
        }
        if (archive == null) {
            phase = Phase.UNSUPPORTED;
            status = Component.translatable("webdisplayimproved.status.unsupported",
                    NativePlatform.current().id());
            return;
        }
        // Any consent other than ACCEPTED waits. REFUSED is shown as its own phase.
        ChromiumConsent consent = ClientSettings.get().consent();
        if (consent == ChromiumConsent.ACCEPTED) {
            start();
        } else {
            setWaiting(consent);
        }
    }

    /** The player accepted the download. */
    public static synchronized void accept() {
        ClientSettings.get().setConsent(ChromiumConsent.ACCEPTED);
        ClientSettings.save();
        // In any other phase, only the consent is saved. UNSUPPORTED never starts.
        if (phase == Phase.WAITING_CONSENT || phase == Phase.REFUSED) {
            start();
        }
    }

    /** The player does not want Chromium downloaded. */
    public static synchronized void refuse() {
        ClientSettings.get().setConsent(ChromiumConsent.REFUSED);
        ClientSettings.save();
        // Once started, a refusal only changes the saved consent, which the next init reads.
        if (phase == Phase.WAITING_CONSENT) {
            setWaiting(ChromiumConsent.REFUSED);
        }
    }

    private static void setWaiting(ChromiumConsent consent) {
        phase = consent == ChromiumConsent.REFUSED ? Phase.REFUSED : Phase.WAITING_CONSENT;
    }

    /** Idempotent: installs (if needed) and starts the browser on a background thread. */
    private static void start() {
        // started is never reset, so a failed start is not retried during this session.
        if (started) {
            return;
        }
        started = true;
        phase = Phase.STARTING;
        // The "..." is shown until the installer reports its first status.
        status = Component.translatable("webdisplayimproved.status.installing", "...");
        Thread t = new Thread(NativeBootstrap::run, "WebDisplays-Init");
        // A daemon thread, so an install still running does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Current lifecycle phase. */
    public static Phase phase() {
        return phase;
    }

    /** {@code true} in development mode or once the player consented. */
    public static boolean webEnabled() {
        return isDev() || ClientSettings.get().consent() == ChromiumConsent.ACCEPTED;
    }

    /** Whether a tooltip should nudge the player to the consent dialog. */
    public static boolean needsConsent() {
        // false on an unsupported platform, because archive is null there.
        return !isDev()
                && archive != null
                && ClientSettings.get().consent() != ChromiumConsent.ACCEPTED;
    }

    /** Size to be downloaded, in MB ({@code -1} if unknown). */
    public static long downloadSizeMb() {
        NativeManifest.Entry e = archive;
        // 157286400 bytes gives 150. Values under 0.5 MB round to 0, not -1.
        return e == null || e.size <= 0 ? -1 : Math.round(e.size / 1048576.0d);
    }

    /** Where the bytes come from, host + path only. Shown on the consent screen. */
    public static String downloadSource() {
        NativeManifest.Entry e = archive;
        if (e == null) {
            return "?";
        }
        try {
            URI uri = URI.create(e.url);
            // Cut before "/releases/" to show only the origin.
            String path = uri.getPath();
            // A path /owner/repo/releases/x gives host + "/owner/repo". A path that starts with
            // "/releases/" (cut 0) shows the host alone.
            int cut = path.indexOf("/releases/");
            return uri.getHost() + (cut > 0 ? path.substring(0, cut) : "");
        } catch (IllegalArgumentException ex) {
            return e.url;
        }
    }

    /** Current human readable state for UI. */
    public static Component status() {
        return status;
    }

    /** Hover text for a display, depending on the current phase. */
    public static Component hoverMessage() {
        if (needsConsent()) {
            return Component.translatable("webdisplayimproved.status.consent",
                    ClientSetup.KEY_INTERACT.getTranslatedKeyMessage());
        }
        return status;
    }

    private static boolean isDev() {
        // A property that is set but empty does not enable dev mode.
        return DEV_DIR != null && !DEV_DIR.isEmpty();
    }

    private static void run() {
        try {
            // natives and profile both live under <gamedir>/webdisplays.
            File base = new File(FMLPaths.GAMEDIR.get().toFile(), "webdisplays");
            File nativeDir;
            if (isDev()) {
                nativeDir = new File(DEV_DIR);
                CoreLog.info("Natifs de developpement : " + nativeDir);
            } else {
                NativeInstaller installer = new NativeInstaller(new File(base, "natives"),
                        NativeManifest.embedded(),
                        NativePlatform.current(),
                        new HttpsDownloader());
                nativeDir = installer.install(new NativeInstaller.Listener() {
                    @Override
                    public void onStatus(String text) {
                        status = Component.translatable("webdisplayimproved.status.installing", text);
                        CoreLog.info(text);
                    }

                    @Override
                    public void onProgress(long done, long total) {
                        // If total is not positive the size is unknown, and the last text stays.
                        // 512 of 2048 shows 25; integer division truncates.
                        if (total > 0) {
                            status = Component.translatable("webdisplayimproved.status.download",
                                    Long.toString(done * 100 / total));
                        }
                    }
                });
                // Reached only after install returns, so other versions are cleaned up only after
                // a successful install.
                installer.deleteOtherVersions();
            }

            ClientConfig config = ClientSettings.get();
            BrowserService.State state = SERVICE.start(BrowserConfig.builder(
                    nativeDir, new File(base, "profile"))
                    .devToolsPort(config.devToolsPort())
                    .build());
            // Any state other than READY ends in FAILED, with the service's problem as the detail.
            if (state == BrowserService.State.READY) {
                phase = Phase.READY;
                status = Component.translatable("webdisplayimproved.status.ready");
            } else {
                phase = Phase.FAILED;
                status = Component.translatable("webdisplayimproved.status.failed",
                        String.valueOf(SERVICE.problem()));
            }
        } catch (Throwable t) {
            // Throwable is caught so that native Errors also end in FAILED. Otherwise the phase
            // would stay STARTING.
            phase = Phase.FAILED;
            status = Component.translatable("webdisplayimproved.status.failed", t.getMessage());
            CoreLog.error("Initialisation de Chromium impossible", t);
        }
    }

    /** Shuts the browser service down. */
    public static void shutdown() {
        SERVICE.shutdown();
    }
}

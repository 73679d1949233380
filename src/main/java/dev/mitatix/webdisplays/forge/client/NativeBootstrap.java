/*
 * Gates the Chromium native download behind user consent, then runs installation and browser start
 * on a background thread. init picks the starting phase: a non-empty webdisplays.nativeDir
 * property skips the manifest and consent, a platform without a manifest entry ends in
 * UNSUPPORTED, and otherwise the saved consent either starts at once or leaves WAITING_CONSENT or
 * REFUSED. accept and refuse save the choice and move the phase. The started flag limits start to
 * one run per process. The worker publishes progress through the volatile phase and status fields,
 * which callers read through phase(), status() and hoverMessage().
 */
package dev.mitatix.webdisplays.forge.client;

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
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Initialisation des natifs Chromium avec consentement utilisateur.
 *
 * <p>Avant le consentement, {@link #SERVICE} n'est pas démarré et aucun
 * téléchargement n'a lieu. Après acceptation enregistrée dans les réglages
 * client, le téléchargement/installation démarre dans un thread daemon.
 * En dev, le dossier {@link #DEV_DIR} est utilisé sans consentement.
 */
public final class NativeBootstrap {

    /**
     * The service stays unstarted until run reaches SERVICE.start; shutdown() delegates to it even
     * if that never happened.
     */
    public static final BrowserService SERVICE = new BrowserService();

    public enum Phase { WAITING_CONSENT, REFUSED, UNSUPPORTED, STARTING, READY, FAILED }

    /**
     * The property is read once when the class loads, so it must be set before this class is first
     * used.
     */
    private static final String DEV_DIR = System.getProperty("webdisplays.nativeDir");

    /**
     * These are volatile because run writes phase and status from the worker thread while other
     * threads read them.
     */
    private static volatile Phase phase = Phase.WAITING_CONSENT;
    private static volatile Component status = Component.m_237119_();
    private static boolean started;
    /** Archive Chromium pour cette plateforme, ou {@code null} si non supportée. */
    private static NativeManifest.Entry archive;

    private NativeBootstrap() {
    }

    /** Point d'entrée appelé depuis {@code FMLClientSetupEvent}. */
    public static synchronized void init() {
        if (isDev()) {
            start();
            return;
        }
        try {
            // A manifest read failure is logged and leaves archive null, so it is reported the
            // same way as an unsupported platform.
            archive = NativeManifest.embedded().entry(NativePlatform.current());
        } catch (Exception e) {
            CoreLog.error("Manifeste des natifs illisible", e);
        }
        if (archive == null) {
            phase = Phase.UNSUPPORTED;
            status = Component.m_237110_("webdisplayimproved.status.unsupported", NativePlatform.current().id());
            return;
        }
        ChromiumConsent c = ClientSettings.get().consent();
        if (c == ChromiumConsent.ACCEPTED) {
            start();
        } else {
            setWaiting(c);
        }
    }

    /** L'utilisateur accepte le téléchargement : persiste puis démarre Chromium. */
    public static synchronized void accept() {
        ClientSettings.get().setConsent(ChromiumConsent.ACCEPTED);
        ClientSettings.save();
        // Consent is saved in every case, but start runs only from the two waiting phases, so
        // accept does not restart anything once the phase is STARTING, READY, FAILED or
        // UNSUPPORTED.
        if (phase == Phase.WAITING_CONSENT || phase == Phase.REFUSED) {
            start();
        }
    }

    /** L'utilisateur refuse ou annule : persiste le refus, rien n'est téléchargé. */
    public static synchronized void refuse() {
        ClientSettings.get().setConsent(ChromiumConsent.REFUSED);
        ClientSettings.save();
        // A refusal made after start has begun only changes the saved setting; the install already
        // running continues.
        if (phase == Phase.WAITING_CONSENT) {
            setWaiting(ChromiumConsent.REFUSED);
        }
    }

    private static void setWaiting(ChromiumConsent c) {
        // Any consent other than REFUSED, including one never given, maps to WAITING_CONSENT.
        phase = (c == ChromiumConsent.REFUSED) ? Phase.REFUSED : Phase.WAITING_CONSENT;
    }

    private static void start() {
        // Prevents a second worker thread; every caller holds the class lock, so the check and the
        // set cannot interleave.
        if (started) {
            return;
        }
        started = true;
        phase = Phase.STARTING;
        status = Component.m_237110_("webdisplayimproved.status.installing", "...");
        Thread t = new Thread(NativeBootstrap::run, "WebDisplays-Init");
        // The thread is a daemon so the install cannot keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    public static Phase phase() {
        return phase;
    }

    /** Vrai si la fonctionnalité web est activée (consentement accepté ou dev). */
    public static boolean webEnabled() {
        // Unlike needsConsent, this ignores whether a platform archive exists, so it returns true
        // after acceptance even on an unsupported platform.
        return isDev() || ClientSettings.get().consent() == ChromiumConsent.ACCEPTED;
    }

    /** Vrai si un téléchargement attend l'acceptation de l'utilisateur. */
    public static boolean needsConsent() {
        return !isDev() && archive != null && ClientSettings.get().consent() != ChromiumConsent.ACCEPTED;
    }

    /** Taille approximative de l'archive à télécharger, en Mo (-1 si inconnue). */
    public static long downloadSizeMb() {
        NativeManifest.Entry e = archive;
        // Converts bytes to mebibytes with rounding; for example, 157286400 bytes gives 150. A
        // size of zero or less gives -1.
        return (e == null || e.size <= 0) ? -1 : Math.round(e.size / (1024.0 * 1024.0));
    }

    /** Source du téléchargement (hôte + chemin du dépôt). */
    public static String downloadSource() {
        NativeManifest.Entry e = archive;
        if (e == null) {
            return "?";
        }
        try {
            // Keeps the host plus the part of the path before /releases/: a path
            // /o/r/releases/f.zip yields the host followed by /o/r. Without /releases/, or with it
            // at the very start, only the host is kept. A URL that cannot be parsed is returned
            // whole.
            URI u = URI.create(e.url);
            String path = u.getPath();
            int cut = path.indexOf("/releases/");
            return u.getHost() + (cut > 0 ? path.substring(0, cut) : "");
        } catch (IllegalArgumentException ignored) {
            return e.url;
        }
    }

    public static Component status() {
        return status;
    }

    /** Message d'état au survol : invitation au consentement si nécessaire, sinon l'état courant. */
    public static Component hoverMessage() {
        if (needsConsent()) {
            // The prompt names the key currently bound to KEY_INTERACT, so it follows any
            // rebinding.
            return Component.m_237110_("webdisplayimproved.status.consent", ClientSetup.KEY_INTERACT.m_90863_());
        }
        return status;
    }

    private static boolean isDev() {
        return DEV_DIR != null && !DEV_DIR.isEmpty();
    }

    /**
     * Runs on the worker thread. Any Throwable from the installer or the service ends in FAILED
     * carrying its message, so the phase never stays at STARTING.
     */
    private static void run() {
        try {
            // Natives and the browser profile both live under webdisplays in the game directory;
            // in dev mode only the profile does.
            File base = new File(FMLPaths.GAMEDIR.get().toFile(), "webdisplays");
            File nativeDir;
            if (isDev()) {
                nativeDir = new File(DEV_DIR);
                CoreLog.info("Natifs de developpement : " + nativeDir);
            } else {
                NativeInstaller installer = new NativeInstaller(
                        new File(base, "natives"),
                        NativeManifest.embedded(),
                        NativePlatform.current(),
                        new HttpsDownloader());
                nativeDir = installer.install(new NativeInstaller.Listener() {
                    @Override
                    public void onStatus(String message) {
                        NativeBootstrap.status = Component.m_237110_("webdisplayimproved.status.installing", message);
                        CoreLog.info(message);
                    }

                    @Override
                    public void onProgress(long done, long total) {
                        // The percentage uses long arithmetic; for example, 52428800 of 104857600
                        // gives 50. A total of zero or less leaves the previous status unchanged.
                        if (total > 0) {
                            NativeBootstrap.status = Component.m_237110_("webdisplayimproved.status.download",
                                    Long.toString(done * 100 / total));
                        }
                    }
                });
                // This is reached only after install returns, so a failed install leaves the other
                // versions in place.
                installer.deleteOtherVersions();
            }
            ClientConfig config = ClientSettings.get();
            BrowserService.State state = SERVICE.start(
                    BrowserConfig.builder(nativeDir, new File(base, "profile"))
                            .devToolsPort(config.devToolsPort())
                            .build());
            // Any service state other than READY is reported as FAILED, with the service's problem
            // text.
            if (state == BrowserService.State.READY) {
                phase = Phase.READY;
                status = Component.m_237115_("webdisplayimproved.status.ready");
            } else {
                phase = Phase.FAILED;
                status = Component.m_237110_("webdisplayimproved.status.failed", String.valueOf(SERVICE.problem()));
            }
        } catch (Throwable t) {
            phase = Phase.FAILED;
            status = Component.m_237110_("webdisplayimproved.status.failed", t.getMessage());
            CoreLog.error("Initialisation de Chromium impossible", t);
        }
    }

    public static void shutdown() {
        SERVICE.shutdown();
    }
}

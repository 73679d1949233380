package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.wdcef.CefThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Configuration du demarrage de Chromium.
 *
 * <p>Le dossier des natifs et le dossier de profil sont obligatoires.
 */
public final class BrowserConfig {

    /** Dossier contenant les natifs wdcef (et donc le helper). */
    public final File nativeDir;
    /** Dossier de profil persistant (cookies, cache, stockage local). */
    public final File profileDir;
    /** Thread sur lequel CEF tourne. {@code null} = thread dedie. */
    public final CefThread thread;
    /** Port de l'inspecteur Chromium DevTools, 0 = desactive. */
    public final int devToolsPort;
    /** Nombre de processus de rendu autorises (au moins 1). */
    public final int rendererProcessLimit;
    /** Transparence par defaut des nouveaux affichages. */
    public final boolean transparentByDefault;
    /** Switches Chromium supplementaires, propres a l'hote. */
    public final List<String> extraSwitches;

    private BrowserConfig(Builder b) {
        // Null directories are only rejected here, at build(), not when the builder is created.
        if (b.nativeDir == null || b.profileDir == null) {
            throw new IllegalArgumentException("nativeDir et profileDir sont obligatoires");
        }
        this.nativeDir = b.nativeDir;
        this.profileDir = b.profileDir;
        this.thread = b.thread;
        // Negative ports become 0, which means DevTools is disabled.
        this.devToolsPort = Math.max(0, b.devToolsPort);
        // A limit below 1 is raised to 1, so 0 or -3 both give one renderer process.
        this.rendererProcessLimit = Math.max(1, b.rendererProcessLimit);
        this.transparentByDefault = b.transparentByDefault;
        // The switches are copied, so later extraSwitch calls on the same builder leave a built
        // config unchanged; the list is read-only for callers.
        this.extraSwitches = Collections.unmodifiableList(new ArrayList<String>(b.extraSwitches));
    }

    public static Builder builder(File nativeDir, File profileDir) {
        Builder b = new Builder();
        b.nativeDir = nativeDir;
        b.profileDir = profileDir;
        return b;
    }

    public static final class Builder {
        private File nativeDir;
        private File profileDir;
        private CefThread thread;
        private int devToolsPort;
        /**
         * This default applies when rendererProcessLimit is never called.
         */
        private int rendererProcessLimit = 4;
        private boolean transparentByDefault;
        private final List<String> extraSwitches = new ArrayList<String>();

        public Builder thread(CefThread t) { this.thread = t; return this; }

        public Builder devToolsPort(int port) { this.devToolsPort = port; return this; }

        public Builder rendererProcessLimit(int n) { this.rendererProcessLimit = n; return this; }

        public Builder transparentByDefault(boolean t) { this.transparentByDefault = t; return this; }

        public Builder extraSwitch(String s) { this.extraSwitches.add(s); return this; }

        public BrowserConfig build() { return new BrowserConfig(this); }
    }
}

/*
 * Holds the player's client settings. load builds an instance from a UTF-8 properties file: it
 * starts from the field defaults and sends each numeric key through a clamping setter. save writes
 * the settings back through render, which puts an explanatory comment above every key. Consent is
 * a volatile field read and written without locking; the other fields are reached through
 * synchronized accessors, and save and lifecycle are synchronized as well. lifecycle turns the
 * browser-related values into a LifecycleConfig and derives an unload distance from the view
 * distance.
 */
package dev.mitatix.webdisplays.core.config;

import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.core.lifecycle.LifecycleConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

public final class ClientConfig {

    public static final String FILE_NAME = "webdisplayimproved-client.properties";

    /**
     * Inclusive bounds that the setters enforce through clamp; render also prints them into the
     * file comments, so the file shows each accepted range.
     */
    public static final int MIN_BROWSERS = 1;

    public static final int MAX_BROWSERS = 16;

    public static final int MIN_DISTANCE = 8;

    public static final int MAX_DISTANCE = 128;

    public static final int MIN_FPS = 5;

    public static final int MAX_FPS = 60;

    public static final int MIN_AUDIO_DISTANCE = 4;

    public static final int MAX_AUDIO_DISTANCE = 64;

    // ------------------------------------------------------------------------
    // Cles du fichier.
    // ------------------------------------------------------------------------
    private static final String K_CONSENT = "chromium";
    /**
     * Property names shared by load and render, so reading and writing use the same keys.
     */
    private static final String K_BROWSERS = "browsers.max";
    private static final String K_DISTANCE = "browsers.distance";
    private static final String K_FPS = "browsers.fps";
    private static final String K_AUDIO = "audio.distance";
    private static final String K_ADBLOCK = "adblock";
    private static final String K_DEVTOOLS = "devtools.port";

    /**
     * Volatile rather than lock-guarded because consent() and setConsent are not synchronized; it
     * is never null, since both setConsent and ChromiumConsent.parse fall back to ASK.
     */
    private volatile ChromiumConsent consent = ChromiumConsent.ASK;
    /**
     * Defaults kept when the file is missing, and used as fallbacks for missing or unreadable
     * keys; each one lies inside its range.
     */
    private int maxBrowsers = 4;
    private int viewDistance = 32;
    private int frameRate = 30;
    private int audioDistance = 30;
    private boolean adBlock = true;
    /**
     * Only load assigns this, clamped to 0..65535; the rendered file describes 0 as disabled.
     */
    private int devToolsPort = 0;

    /**
     * Never throws for bad content. A missing file, a read error or a malformed escape yields the
     * defaults, and each unparsable or out-of-range key falls back or is clamped on its own.
     */
    public static ClientConfig load(File file) {
        ClientConfig c = new ClientConfig();
        // A missing path, or a path that names a directory, gives the defaults without any
        // warning.
        if (!file.isFile()) {
            return c;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            // Properties.load throws IllegalArgumentException on a malformed unicode escape, which
            // is why that exception is caught along with IOException.
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | IllegalArgumentException e) {
            CoreLog.warn("Configuration illisible (" + file + "), reglages par defaut : " + e.getMessage());
            return c;
        }
        c.consent = ChromiumConsent.parse(p.getProperty(K_CONSENT));
        // Each current default serves as the fallback, and the setter clamps the result:
        // browsers.max=40 reads as 40 and is stored as 16, while browsers.max=abc logs a warning
        // and keeps 4.
        c.setMaxBrowsers(readInt(p, K_BROWSERS, c.maxBrowsers));
        c.setViewDistance(readInt(p, K_DISTANCE, c.viewDistance));
        c.setFrameRate(readInt(p, K_FPS, c.frameRate));
        c.setAudioDistance(readInt(p, K_AUDIO, c.audioDistance));
        // Boolean text that is not recognised keeps the default without a warning, unlike readInt.
        c.adBlock = readBoolean(p, K_ADBLOCK, c.adBlock);
        c.devToolsPort = clamp(readInt(p, K_DEVTOOLS, c.devToolsPort), 0, 65535);
        return c;
    }

    /** Ecrit le fichier via un fichier temporaire, puis le met a la place de l'ancien.
     *  Tout echec est remonte a l'appelant. */
    public synchronized void save(File file) throws IOException {
        // Resolving to an absolute path gives a parent directory even for a bare file name such as
        // FILE_NAME.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Dossier impossible a creer : " + dir);
        }
        // The temporary file sits next to the target, so the final rename stays within one
        // directory.
        File tmp = new File(dir, file.getName() + ".tmp");
        // The writer is closed, and so flushed, when this block ends, before the old file is
        // touched; a write failure therefore leaves the existing file in place.
        try (OutputStream out = new FileOutputStream(tmp);
             Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            w.write(render());
        }
        // The old file is deleted first because File.renameTo can fail when the target already
        // exists on some platforms; if that deletion fails, the temporary file is removed and the
        // old file remains.
        if (file.exists() && !file.delete()) {
            tmp.delete();
            throw new IOException("Fichier impossible a remplacer : " + file);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("Fichier impossible a ecrire : " + file);
        }
    }

    /** Sauvegarde best-effort : echec journalise, jamais propage. */
    public void trySave(File file) {
        try {
            save(file);
        } catch (IOException e) {
            CoreLog.warn("Configuration non sauvegardee : " + e.getMessage());
        }
    }

    /** Texte du fichier : chaque cle est precedee d'un commentaire qui dit ce qu'elle fait. */
    String render() {
        // Lines always end with a bare newline, whatever the platform.
        String nl = "\n";
        return new StringBuilder()
                .append("# WebDisplays Improved - reglages du joueur").append(nl)
                .append("# Modifiable en jeu : liste des mods > WebDisplays Improved > Config.").append(nl)
                .append(nl)
                .append("# Pages web : Chromium (~175 Mo) est telecharge seulement avec votre accord.").append(nl)
                .append("# ask = demander, accepted = autorise, refused = images et GIF seulement").append(nl)
                .append(K_CONSENT).append("=").append(consent.key()).append(nl)
                .append(nl)
                .append("# Pages web actives en meme temps (").append(MIN_BROWSERS).append("-").append(MAX_BROWSERS).append("). C'est le plafond de memoire : ~100 a 300 Mo par page.").append(nl)
                .append(K_BROWSERS).append("=").append(maxBrowsers).append(nl)
                .append(nl)
                .append("# Distance d'affichage des pages web, en blocs (").append(MIN_DISTANCE).append("-").append(MAX_DISTANCE).append("). Au-dela, la page est fermee.").append(nl)
                .append(K_DISTANCE).append("=").append(viewDistance).append(nl)
                .append(nl)
                .append("# Images par seconde d'une page visible mais pas visee (").append(MIN_FPS).append("-").append(MAX_FPS).append("). L'ecran vise tourne a 60.").append(nl)
                .append(K_FPS).append("=").append(frameRate).append(nl)
                .append(nl)
                .append("# Distance a laquelle le son d'une page s'eteint, en blocs (").append(MIN_AUDIO_DISTANCE).append("-").append(MAX_AUDIO_DISTANCE).append(").").append(nl)
                .append(K_AUDIO).append("=").append(audioDistance).append(nl)
                .append(nl)
                .append("# Bloqueur de publicites (true/false).").append(nl)
                .append(K_ADBLOCK).append("=").append(adBlock).append(nl)
                .append(nl)
                .append("# Avance : port des outils de developpement de Chromium (0 = desactive).").append(nl)
                .append("# Si active, ouvrir http://localhost:<port> dans Chrome. A laisser a 0 en jeu normal.").append(nl)
                .append(K_DEVTOOLS).append("=").append(devToolsPort).append(nl)
                .toString();
    }

    /**
     * An absent key returns the fallback silently, and only unparsable text logs a warning; no
     * range check happens here, because the callers clamp.
     */
    private static int readInt(Properties p, String key, int fallback) {
        String v = p.getProperty(key);
        if (v == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            CoreLog.warn("Configuration : valeur invalide pour " + key + " (" + v + "), " + fallback + " utilise");
            return fallback;
        }
    }

    /**
     * Matches case-insensitively after trimming, and accepts English and French words as well as 1
     * and 0.
     */
    private static boolean readBoolean(Properties p, String key, boolean fallback) {
        String v = p.getProperty(key);
        if (v == null) {
            return fallback;
        }
        String t = v.trim().toLowerCase(Locale.ROOT);
        if (t.equals("true") || t.equals("yes") || t.equals("oui") || t.equals("1")) {
            return true;
        }
        if (t.equals("false") || t.equals("no") || t.equals("non") || t.equals("0")) {
            return false;
        }
        return fallback;
    }

    /**
     * Assumes min <= max. For clamp(200, 8, 128), min(128, 200) gives 128, then max(8, 128) gives
     * 128.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    // ------------------------------------------------------------------------
    // Vers le cycle de vie des navigateurs.
    // ------------------------------------------------------------------------

    /** Configuration de cycle de vie construite a partir de ces reglages. */
    public synchronized LifecycleConfig lifecycle() {
        // Only the browser-related settings are passed on; adBlock and devToolsPort are left out.
        // The unload distance stays at least 8 blocks past the view distance: 32 gives 32 + 16 =
        // 48, 8 gives 8 + 8 = 16, and 128 gives 128 + 64 = 192.
        return LifecycleConfig.builder()
                .maxLiveBrowsers(maxBrowsers)
                .visibleDistance(viewDistance)
                .unloadDistance(viewDistance + Math.max(8, viewDistance / 2))
                .visibleFrameRate(frameRate)
                .audioDistance(audioDistance)
                .build();
    }

    /**
     * Unsynchronized; the volatile field makes a value set on another thread visible here.
     */
    public ChromiumConsent consent() {
        return consent;
    }

    /**
     * Null resets to ASK, so the field never holds null.
     */
    public void setConsent(ChromiumConsent c) {
        this.consent = (c != null) ? c : ChromiumConsent.ASK;
    }

    public synchronized int maxBrowsers() {
        return maxBrowsers;
    }

    /**
     * Out-of-range values are clamped rather than rejected: 0 becomes 1 and 20 becomes 16.
     */
    public synchronized void setMaxBrowsers(int v) {
        this.maxBrowsers = clamp(v, MIN_BROWSERS, MAX_BROWSERS);
    }

    public synchronized int viewDistance() {
        return viewDistance;
    }

    public synchronized void setViewDistance(int v) {
        this.viewDistance = clamp(v, MIN_DISTANCE, MAX_DISTANCE);
    }

    public synchronized int frameRate() {
        return frameRate;
    }

    public synchronized void setFrameRate(int v) {
        this.frameRate = clamp(v, MIN_FPS, MAX_FPS);
    }

    public synchronized int audioDistance() {
        return audioDistance;
    }

    public synchronized void setAudioDistance(int v) {
        this.audioDistance = clamp(v, MIN_AUDIO_DISTANCE, MAX_AUDIO_DISTANCE);
    }

    public synchronized boolean adBlock() {
        return adBlock;
    }

    public synchronized void setAdBlock(boolean v) {
        this.adBlock = v;
    }

    public synchronized int devToolsPort() {
        return devToolsPort;
    }
}

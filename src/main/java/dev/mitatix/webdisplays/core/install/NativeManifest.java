package dev.mitatix.webdisplays.core.install;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Manifest des binaires natifs Chromium, embarque dans le jar. Donne version, URL et
 * empreinte SHA-256 de l'archive a telecharger, pour chaque plateforme publiee.
 */
public final class NativeManifest {

    public static final String RESOURCE = "/dev/mitatix/webdisplays/core/install/natives.properties";

    /** Une plateforme publiee : archive, empreinte, et URL resolue depuis la base et le tag. */
    public static final class Entry {
        public final String platform;
        public final String fileName;
        public final String url;
        public final String sha256;
        /**
         * Also -1 when the property is absent or unparsable.
         */
        public final long size; // octets, -1 si inconnu

        Entry(String platform, String fileName, String url, String sha256, long size) {
            this.platform = platform;
            this.fileName = fileName;
            this.url = url;
            this.sha256 = sha256;
            this.size = size;
        }
    }

    private final Properties props;

    public NativeManifest(Properties props) {
        this.props = props;
        // Fails fast on the global keys. Per-platform entries stay optional.
        if (version() == null || tag() == null || baseUrl() == null) {
            throw new IllegalArgumentException("natives.properties incomplet (version, tag, base_url)");
        }
    }

    /** Charge le manifest embarque dans le jar. */
    public static NativeManifest embedded() throws IOException {
        InputStream in = NativeManifest.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IOException("Ressource absente du jar : " + RESOURCE);
        }
        try {
            Properties p = new Properties();
            p.load(in);
            return new NativeManifest(p);
        } finally {
            in.close();
        }
    }

    public String version() {
        return props.getProperty("version");
    }

    public String tag() {
        return props.getProperty("tag");
    }

    public String baseUrl() {
        return props.getProperty("base_url");
    }

    /** L'entree de la plateforme demandee, ou null si elle n'est pas publiee pour cette version. */
    public Entry entry(NativePlatform platform) {
        String id = platform.id();
        String file = props.getProperty(id + ".file");
        String sha = props.getProperty(id + ".sha256");
        // Both file and sha256 are required; size is optional.
        if (file == null || sha == null) {
            return null;
        }
        long size = -1;
        try {
            // A size of zero or below makes the installer use its 1 GiB cap instead of an exact
            // size.
            size = Long.parseLong(props.getProperty(id + ".size", "-1"));
        } catch (NumberFormatException ignored) {
            // tolere une taille illisible : la verification du SHA-256 reste le garde-fou
        }
        // At most one trailing slash is stripped. For example, base "b/", tag "t" and file "f.zip"
        // give "b/t/f.zip".
        String url = stripSlash(baseUrl()) + "/" + tag() + "/" + file;
        // Lowercased to match the installer's hex digest.
        return new Entry(id, file, url, sha.toLowerCase(Locale.ROOT), size);
    }

    private static String stripSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}

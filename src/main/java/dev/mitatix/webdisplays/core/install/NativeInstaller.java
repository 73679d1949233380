/*
 * Installs Chromium for one platform under a root directory shared by every process that uses the
 * same root. install takes an exclusive file lock on root/.lock, checks again whether the install
 * exists, then calls doInstall. doInstall downloads the archive to a temporary .download- file
 * while hashing it, compares the hash with the manifest, and extracts into a .staging- directory.
 * It then writes the marker and renames the staging directory into place. isInstalled treats a
 * directory as complete only when its marker holds the manifest hash and the helper executable is
 * present.
 */
package dev.mitatix.webdisplays.core.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installe Chromium (JCEF) pour la plateforme courante :
 * telecharge l'archive correspondante, verifie son empreinte SHA-256, l'extrait dans un
 * repertoire versionne par plateforme.
 *
 * Securite :
 *  - l'archive est verifiee contre le SHA-256 du manifest : un binaire modifie est refuse
 *    et supprime ;
 *  - l'extraction est protegee contre le path traversal ("zip slip") : tout chemin cense
 *    sortir du repertoire cible fait echouer l'installation.
 *
 * Robustesse :
 *  - installation versionnee dans <root>/<version>/<os>-<arch>/ ;
 *  - un verrou fichier empeche deux installations paralleles d'ecrire le meme repertoire ;
 *  - tout s'extrait dans un dossier temporaire puis un renommage final installe le resultat.
 */
public final class NativeInstaller {

    /**
     * Callbacks run on the thread that calls install, between download and extraction steps.
     */
    public interface Listener {
        /** Message d'etat affichable tel quel a l'utilisateur. */
        void onStatus(String message);

        /** Progression du telechargement. */
        void onProgress(long downloaded, long total);
    }

    /**
     * Used in place of a null listener, so install never has to check for null again.
     */
    public static final Listener SILENT = new Listener() {
        @Override public void onStatus(String message) { }
        @Override public void onProgress(long downloaded, long total) { }
    };

    /**
     * Holds the lowercase hex SHA-256 of the archive the install came from. It is written into
     * staging just before the rename, so it is only present once extraction has succeeded.
     */
    static final String MARKER = ".installed";

    /** Limites de securite (archive compressee et taille totale decompressee). */
    private static final long MAX_ARCHIVE_BYTES = 1024L * 1024 * 1024;      // 1 Gio
    /**
     * This cap applies to the total of all extracted entries, not to each file.
     */
    private static final long MAX_EXTRACTED_BYTES = 4L * 1024 * 1024 * 1024; // 4 Gio

    private final File root;
    private final NativeManifest manifest;
    private final NativePlatform platform;
    private final Downloader downloader;

    public NativeInstaller(File root, NativeManifest manifest, NativePlatform platform, Downloader downloader) {
        this.root = root;
        this.manifest = manifest;
        this.platform = platform;
        this.downloader = downloader;
    }

    /** Repertoire de l'installation, existe ou non : versionne par version du manifest et plateforme. */
    public File installDir() {
        // A '+' in the version becomes '-': version "1.2+abc" on linux-x64 gives
        // root/1.2-abc/linux-x64.
        return new File(new File(root, manifest.version().replace('+', '-')), platform.id());
    }

    /** Vrai si l'installation est complete et conforme au manifest (empreinte incluse). */
    public boolean isInstalled() {
        // A platform the manifest does not publish never counts as installed.
        NativeManifest.Entry entry = manifest.entry(platform);
        if (entry == null) {
            return false;
        }
        File dir = installDir();
        File marker = new File(dir, MARKER);
        if (!marker.isFile() || !new File(dir, platform.helperExecutable()).isFile()) {
            return false;
        }
        try {
            // trim tolerates a trailing newline. Both sides are lowercase hex, because the
            // manifest lowercases its hash and doInstall writes that same string.
            String installed = new String(Files.readAllBytes(marker.toPath()), StandardCharsets.US_ASCII).trim();
            return installed.equals(entry.sha256);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Installe Chromium si necessaire (telechargement, verification, extraction) et renvoie
     * le repertoire de l'installation. No-op si deja installe et conforme.
     * Lance une IOException sur tout echec reseau, disque ou integrite.
     */
    public File install(Listener listener) throws IOException {
        if (listener == null) {
            listener = SILENT;
        }
        NativeManifest.Entry entry = manifest.entry(platform);
        if (entry == null) {
            throw new IOException("Aucun natif Chromium publie pour " + platform.id()
                    + " (version " + manifest.version() + ")");
        }
        // Fast path taken without the lock. The result is checked again once the lock is held.
        if (isInstalled()) {
            return installDir();
        }
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Impossible de creer " + root);
        }

        // Mode "rw" creates the lock file if it is missing. The file itself is never deleted; only
        // the lock on it is released.
        RandomAccessFile lockFile = new RandomAccessFile(new File(root, ".lock"), "rw");
        try {
            FileChannel channel = lockFile.getChannel();
            listener.onStatus("En attente d'une autre installation...");
            // Blocks until no other process holds the lock. The status message is sent whether or
            // not any waiting happens.
            FileLock lock = channel.lock();
            try {
                // Another process may have finished the same install while this one was waiting.
                if (isInstalled()) {
                    return installDir();
                }
                // Leftover temporary files are removed only while holding the lock, so another
                // running install's files are never deleted.
                cleanTemporaryFiles();
                return doInstall(entry, listener);
            } finally {
                lock.release();
            }
        } finally {
            lockFile.close();
        }
    }

    private File doInstall(NativeManifest.Entry entry, Listener listener) throws IOException {
        // Eight characters of a random UUID make the temporary names unique. cleanTemporaryFiles
        // finds them later by their prefix.
        String token = UUID.randomUUID().toString().substring(0, 8);
        File archive = new File(root, ".download-" + token + ".zip");
        File staging = new File(root, ".staging-" + token);
        try {
            listener.onStatus("Telechargement de Chromium (" + entry.fileName + ")");
            // The hash is computed while the archive is being written, so the file is not read a
            // second time.
            String actual = download(entry, archive, listener);
            // Both strings are lowercase hex: toHex uses %02x and the manifest lowercases its
            // hash.
            if (!actual.equals(entry.sha256)) {
                throw new IOException("Empreinte SHA-256 incorrecte pour " + entry.fileName
                        + " : attendu " + entry.sha256 + ", obtenu " + actual
                        + ". Fichier corrompu ou modifie : installation annulee.");
            }

            listener.onStatus("Extraction de Chromium");
            extract(archive, staging);

            // The helper must sit at the root of the archive, for example staging/jcef_helper.exe
            // on Windows.
            if (!new File(staging, platform.helperExecutable()).isFile()) {
                throw new IOException("Archive incomplete : " + platform.helperExecutable() + " absent");
            }
            Files.write(new File(staging, MARKER).toPath(), entry.sha256.getBytes(StandardCharsets.US_ASCII));

            File target = installDir();
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Impossible de creer " + parent);
            }
            // Under the lock, an existing target here failed isInstalled, so it is removed to give
            // the rename a free destination.
            if (target.exists()) {
                deleteRecursively(target);
            }
            if (!staging.renameTo(target)) {
                throw new IOException("Impossible de renommer " + staging + " en " + target);
            }
            listener.onStatus("Chromium installe");
            return target;
        } finally {
            // After a successful rename, staging no longer exists. On failure, both temporary
            // paths are removed. deleteOnExit is the fallback when a file cannot be deleted right
            // away.
            if (archive.exists() && !archive.delete()) {
                archive.deleteOnExit();
            }
            if (staging.exists()) {
                deleteRecursively(staging);
            }
        }
    }

    /** Telecharge l'archive vers {@code target} en calculant son SHA-256 a la volee. */
    private String download(NativeManifest.Entry entry, File target, Listener listener) throws IOException {
        MessageDigest sha = sha256();
        Downloader.Download download = downloader.open(entry.url);
        // Progress uses the manifest size when it is known (size > 0), otherwise the announced
        // length. The limit is either that exact size or 1 GiB. For example, with size 200000000
        // the read fails as soon as byte 200000001 arrives.
        long total = entry.size > 0 ? entry.size : download.contentLength;
        long limit = entry.size > 0 ? entry.size : MAX_ARCHIVE_BYTES;
        try (InputStream in = new DigestInputStream(new BufferedInputStream(download.stream, 65536), sha);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            long done = 0;
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                done += n;
                if (done > limit) {
                    throw new IOException("Archive plus grosse qu'annonce (" + limit + " octets)");
                }
                out.write(buffer, 0, n);
                // 1 << 20 is 1048576 bytes, so progress is reported about once per MiB. The call
                // after the loop always reports the final count.
                if (done - lastReport >= 1 << 20) { // toutes les ~1 Mo
                    listener.onProgress(done, total);
                    lastReport = done;
                }
            }
            listener.onProgress(done, total);
        }
        // The stream is already closed, so the digest covers every byte that was read.
        return toHex(sha.digest());
    }

    /** Extrait l'archive dans {@code destination} en protegeant contre le path traversal. */
    void extract(File archive, File destination) throws IOException {
        // mkdirs returns false when the directory already exists, so isDirectory decides whether
        // this is really a failure.
        if (!destination.mkdirs() && !destination.isDirectory()) {
            throw new IOException("Impossible de creer " + destination);
        }
        // The trailing separator stops a sibling such as /x/.staging-ab12cd34x from passing as a
        // prefix of /x/.staging-ab12cd34.
        String base = destination.getCanonicalPath() + File.separator;
        long extracted = 0;
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(Files.newInputStream(archive.toPath())))) {
            byte[] buffer = new byte[65536];
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                // Backslashes become slashes so that Windows-style entry names turn into
                // subdirectories on every platform.
                String name = e.getName().replace('\\', '/');
                File file = new File(destination, name);
                String path = file.getCanonicalPath();
                // Refuse toute entree qui sort de la destination (seule la destination elle-meme est toleree).
                if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
                    throw new IOException("Chemin interdit dans l'archive : " + e.getName());
                }
                if (e.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Impossible de creer " + file);
                    }
                    continue;
                }
                // Parent directories are created here because an archive may list a file without
                // separate directory entries.
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Impossible de creer " + parent);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        // This counter keeps adding across entries, so it measures total extracted
                        // size against MAX_EXTRACTED_BYTES.
                        extracted += n;
                        if (extracted > MAX_EXTRACTED_BYTES) {
                            throw new IOException("Archive decompressee trop grosse");
                        }
                        out.write(buffer, 0, n);
                    }
                }
                // Droits d'execution : ZipInputStream ne restaure pas le bit exec
                if (!platform.isWindows() && isExecutable(name)) {
                    file.setExecutable(true, false);
                }
            }
        }
    }

    private boolean isExecutable(String name) {
        // When the name has no '/', lastIndexOf returns -1 and the whole name is used. For
        // example, "bin/jcef_helper" and "jcef_helper" both give "jcef_helper".
        String file = name.substring(name.lastIndexOf('/') + 1);
        return file.startsWith("jcef_helper")
                || name.contains("/MacOS/")
                || file.equals("chrome-sandbox");
    }

    /** Supprime les fichiers temporaires laisses par une installation precedente interrompue. */
    private void cleanTemporaryFiles() {
        // listFiles returns null when root is not a readable directory, and that case is skipped.
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".download-") || f.getName().startsWith(".staging-")) {
                deleteRecursively(f);
            }
        }
    }

    /** Supprime les installations des autres versions. */
    public void deleteOtherVersions() {
        // current is root/<version>. Every other non-hidden directory under root is deleted with
        // all its platforms. Dot-prefixed entries such as .lock and .staging- directories are
        // kept.
        File current = installDir().getParentFile();
        File[] versions = root.listFiles();
        if (versions == null) {
            return;
        }
        for (File v : versions) {
            if (v.isDirectory() && !v.getName().startsWith(".") && !v.equals(current)) {
                deleteRecursively(v);
            }
        }
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty.
     */
    static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        // deleteOnExit is registered only when the file still exists after delete fails.
        if (!f.delete() && f.exists()) {
            f.deleteOnExit();
        }
    }

    /**
     * b & 0xff makes the byte unsigned: byte -1 becomes 255 and is written as "ff". Each byte
     * gives exactly two characters.
     */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Every Java platform is required to provide SHA-256, so the checked exception is wrapped in
     * an unchecked one.
     */
    static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 indisponible", e);
        }
    }
}

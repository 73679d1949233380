/*
 * Serves a zip of natives from a loopback HttpServer and checks NativeInstaller against it. A
 * verified install lands in a directory per version and platform, a second install fetches
 * nothing, and other versions can be deleted. A wrong hash, an entry escaping the target or a
 * failed answer must throw IOException and leave no version directory. Each check sets archive
 * before installing, because the /files/ handler reads that field on every request.
 */
package dev.mitatix.webdisplays.core.install;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NativeInstallerTest {

    /**
     * Detected from fixed strings, so the checks do not depend on the host system.
     */
    static final NativePlatform LINUX = NativePlatform.detect("Linux", "amd64");

    @TempDir
    File root;
    HttpServer server;
    byte[] archive;
    /**
     * Counts hits on /files/ only; the redirect from /base/ is not counted.
     */
    final AtomicInteger downloads = new AtomicInteger();

    @BeforeEach
    void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The published URL redirects to the file, as release hosts do.
        server.createContext("/base/", ex -> {
            ex.getResponseHeaders().add("Location", "/files/natives.zip");
            // A response length of -1 tells HttpServer there is no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/files/", ex -> {
            downloads.incrementAndGet();
            ex.sendResponseHeaders(200, archive.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(archive);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    /**
     * Each entry's content is its own name in UTF-8. Only the names and the archive's hash matter
     * here.
     */
    static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Manifest keys follow the platform id, here linux-x64.file and linux-x64.sha256. base_url
     * points at /base/, so every download goes through the 302.
     */
    NativeInstaller installer(String version, String sha256) {
        Properties p = new Properties();
        p.setProperty("version", version);
        p.setProperty("tag", "t1");
        p.setProperty("base_url", "http://localhost:" + server.getAddress().getPort() + "/base/");
        p.setProperty("linux-x64.file", "natives.zip");
        p.setProperty("linux-x64.sha256", sha256);
        return new NativeInstaller(new File(root, "natives"), new NativeManifest(p), LINUX, new HttpsDownloader());
    }

    @Test
    void installsOnceAndDropsOtherVersions() throws IOException {
        archive = zip("jcef_helper", "locales/en-US.pak");
        File old = new File(root, "natives/0.9/linux-x64");
        assertTrue(old.mkdirs());
        // The hash is given in upper case, and the install is expected to accept it.
        NativeInstaller installer = installer("1.0", NativeInstaller.toHex(NativeInstaller.sha256().digest(archive)).toUpperCase());

        File dir = installer.install(null);
        // The install directory is laid out as natives/<version>/<platform id>.
        assertEquals(new File(root, "natives/1.0/linux-x64"), dir);
        assertTrue(new File(dir, "jcef_helper").canExecute());
        assertTrue(new File(dir, "locales/en-US.pak").isFile());
        assertTrue(installer.isInstalled());

        // Already installed: nothing is fetched again.
        assertEquals(dir, installer.install(null));
        assertEquals(1, downloads.get());

        installer.deleteOtherVersions();
        assertFalse(new File(root, "natives/0.9").exists());
        assertTrue(dir.isDirectory());
    }

    @Test
    void refusesWrongHashZipSlipAndFailedAnswers() throws IOException {
        archive = zip("jcef_helper");
        // 64 hex digits have the length of a SHA-256 but not this archive's value, so verification
        // fails.
        assertThrows(IOException.class, () -> installer("1.0", "00".repeat(32)).install(null));

        // An entry named ../escaped would land outside the install directory. The error must name
        // it, and nothing may be written there.
        archive = zip("jcef_helper", "../escaped");
        String sha = NativeInstaller.toHex(NativeInstaller.sha256().digest(archive));
        IOException slip = assertThrows(IOException.class, () -> installer("1.0", sha).install(null));
        assertTrue(slip.getMessage().contains("../escaped"), slip.getMessage());
        assertFalse(new File(root, "natives/escaped").exists());

        // After both failures no version directory is left.
        assertFalse(new File(root, "natives/1.0").exists());
        // Only the lock is left behind.
        assertEquals(1, new File(root, "natives").list().length);

        String missing = "http://localhost:" + server.getAddress().getPort() + "/none";
        // No context matches /none, so HttpServer answers 404 and open must throw.
        assertThrows(IOException.class, () -> new HttpsDownloader().open(missing));
    }

    @Test
    void platformIdsNameTheManifestKeys() {
        assertEquals("linux-x64", LINUX.id());
        assertEquals("macos-arm64", NativePlatform.detect("Darwin", "aarch64").id());
        assertEquals("win-x64", NativePlatform.detect("Windows 10", "x86_64").id());
    }
}

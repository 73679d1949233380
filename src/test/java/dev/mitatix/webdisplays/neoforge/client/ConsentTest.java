/*
 * Runs the Chromium consent flow against a local download. publish serves a one-file natives
 * archive over HTTP, writes a manifest for the current platform, and loads the game without a dev
 * natives folder so the bootstrap waits for consent. The test walks through Later, Never and then
 * Download from the settings screen, and checks the installed helper, the saved consent and a
 * drawn page. unpublish deletes the manifest and stops the server after all tests.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.install.NativePlatform;
import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Without a dev natives folder, Chromium waits for consent: Later, Never, then Download installs and starts it. */
class ConsentTest {
    private static HttpServer server;
    private static Path manifest;

    /** Serves a natives archive and lists it for this platform in a manifest ahead of the embedded one. */
    @BeforeAll
    static void publish() throws Exception {
        NativePlatform platform = NativePlatform.current();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The only entry is named after the platform's helper executable and holds the bytes
            // of helper; the test later expects this file extracted under the natives folder.
            out.putNextEntry(new ZipEntry(platform.helperExecutable()));
            out.write("helper".getBytes());
        }
        byte[] archive = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back below for base_url; only
        // loopback is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The served path is base_url's /natives followed by 1.0.0 (both version and tag in the
        // manifest) and the file name natives.zip, so changing one side alone makes the download
        // miss.
        server.createContext("/natives/1.0.0/natives.zip", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            exchange.getResponseBody().write(archive);
            exchange.close();
        });
        server.start();
        String id = platform.id();
        // The manifest goes into the test classes root at the core install package's resource
        // path, so the game finds it on the classpath.
        manifest = Path.of(ConsentTest.class.getResource("/").toURI())
                .resolve("dev/mitatix/webdisplays/core/install/natives.properties");
        Files.createDirectories(manifest.getParent());
        // The sha256 entry is the hex digest of exactly the archive bytes being served, so the
        // published archive matches its listed checksum.
        Files.writeString(manifest, "version=1.0.0\ntag=1.0.0\nbase_url=http://127.0.0.1:"
                + server.getAddress().getPort() + "/natives\n" + id + ".file=natives.zip\n" + id + ".sha256="
                + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(archive)) + "\n");
        // false leaves webdisplays.nativeDir unset, but this takes effect only if this is the
        // first load in the JVM.
        TestGame.load(false);
    }

    @AfterAll
    static void unpublish() throws Exception {
        // The manifest is deleted so later test classes no longer see it.
        Files.delete(manifest);
        server.stop(0);
    }

    @Test
    void laterThenNeverThenDownloadInstallsAndStartsChromium() throws Exception {
        assertEquals(NativeBootstrap.Phase.WAITING_CONSENT, NativeBootstrap.phase());
        // While consent is pending, asking for no screen yields the consent screen, and its text
        // names the download host taken from base_url.
        TestGame.mc.setScreen(null);
        assertInstanceOf(ChromiumConsentScreen.class, TestGame.mc.screen);
        assertTrue(TestGame.shown().contains("downloaded from 127.0.0.1."), TestGame.shown());
        TestGame.press("Later");
        // Later returns to the title screen, a new title screen is then left alone, and the saved
        // choice stays ASK, so Later records nothing.
        assertInstanceOf(TitleScreen.class, TestGame.mc.screen);
        TestGame.mc.setScreen(new TitleScreen());
        assertInstanceOf(TitleScreen.class, TestGame.mc.screen);
        assertEquals(ChromiumConsent.ASK, ClientSettings.get().consent());

        // In game, a looked-at web screen hints at R, which opens the consent screen.
        TestGame.join(0);
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        TestGame.mc.player.lookAt(screen.position());
        TestGame.tick(20);
        assertEquals("Web screens are off: press R on a screen to download Chromium",
                TestGame.mc.gui.overlayMessage.getString());
        // The R click is handled on the next tick and opens the consent screen again, not an
        // interaction screen.
        KeyMapping.click(GLFW.GLFW_KEY_R);
        TestGame.tick(1);
        assertInstanceOf(ChromiumConsentScreen.class, TestGame.mc.screen);
        TestGame.press("Never");
        // Never closes the screen and moves the bootstrap to REFUSED.
        assertNull(TestGame.mc.screen);
        assertEquals(NativeBootstrap.Phase.REFUSED, NativeBootstrap.phase());

        TestGame.mc.setScreen(TestGame.mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(TestGame.mod, null));
        // On the settings screen, the Chromium: off toggle leads to a Download button, which
        // starts the install despite the earlier refusal.
        TestGame.press("Chromium: off");
        TestGame.press("Download");
        // The loop waits for the phase to leave STARTING; if it ends anywhere but READY, the
        // status text becomes the failure message.
        assertTrue(TestGame.tickUntil(() -> NativeBootstrap.phase() != NativeBootstrap.Phase.STARTING));
        assertEquals(NativeBootstrap.Phase.READY, NativeBootstrap.phase(), NativeBootstrap.status().getString());
        // Consent is saved in the client properties file, and the helper is extracted under the
        // version and then the platform id.
        assertTrue(Files.readString(TestGame.gameDir.resolve("config/webdisplayimproved-client.properties"))
                .contains("chromium=accepted"));
        assertTrue(Files.isRegularFile(TestGame.gameDir.resolve("webdisplays/natives/1.0.0/"
                + NativePlatform.current().id() + "/" + NativePlatform.current().helperExecutable())));
        // A text batch being drawn shows that the looked-at screen now renders a page.
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
    }
}

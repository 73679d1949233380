/*
 * Starts a local HTTP server that serves a one-entry natives archive and writes a manifest
 * pointing at it, then checks that accepting the prompt on the first title screen downloads the
 * archive and brings Chromium up. publish and unpublish are also used by ConsentRefuseTest, so
 * both classes rely on the static server and manifest being set before their tests and removed
 * after. The manifest gives a size of 150 MiB for a tiny archive, so the size in the prompt comes
 * from the manifest, not from the bytes.
 */
package dev.mitatix.webdisplays.forge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.install.NativePlatform;
import dev.mitatix.webdisplays.forge.TestGame;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The first title screen asks; accepting downloads the archive the manifest lists, then starts Chromium. */
class ConsentTest {
  /**
   * Set by publish and stopped by unpublish; shared by both consent test classes.
   */
  private static HttpServer server;
  /**
   * Kept so unpublish can delete the manifest it wrote.
   */
  private static Path manifest;

  /**
   * Serves a natives archive (the helper alone) and lists it for this platform in a manifest put
   * ahead of the embedded one on the test classpath, then loads the mod without dev natives.
   */
  static void publish(boolean load) throws Exception {
    // Port 0 lets the OS choose a free port, which is read back when base_url is written.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    NativePlatform platform = NativePlatform.current();
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      // The single entry is named after the platform's helper executable, which the test later
      // expects in the unpacked folder.
      out.putNextEntry(new ZipEntry(platform.helperExecutable()));
      out.write("helper".getBytes());
    }
    byte[] archive = zip.toByteArray();
    // The path matches base_url followed by the tag and file name written in the manifest below,
    // so if either value changes, this context no longer serves the download.
    server.createContext("/releases/1.0.0/natives.zip", exchange -> {
      exchange.sendResponseHeaders(200, archive.length);
      exchange.getResponseBody().write(archive);
      exchange.close();
    });
    String id = platform.id();
    // Resolves the root of the test classes, so this file takes the manifest's resource path ahead
    // of the embedded copy.
    manifest = Path.of(ConsentTest.class.getResource("/").toURI()).resolve("dev/mitatix/webdisplays/core/install/natives.properties");
    Files.createDirectories(manifest.getParent());
    // 150L << 20 is 157,286,400 bytes, shown as 150 MB. The hash is the lowercase hex SHA-256 of
    // the real archive bytes, so a check against it matches.
    Files.writeString(manifest, "version=1.0.0\ntag=1.0.0\nbase_url=http://127.0.0.1:" + server.getAddress().getPort() + "/releases\n"
        + id + ".file=natives.zip\n" + id + ".size=" + (150L << 20) + "\n"
        + id + ".sha256=" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(archive)) + "\n");
    server.start();
    // Loading with false leaves NativeBootstrap in the WAITING_CONSENT phase that the test checks
    // first.
    TestGame.load(false);
  }

  @BeforeAll
  static void publish() throws Exception {
    publish(true);
  }

  @AfterAll
  static void unpublish() throws Exception {
    // Deleting the manifest sends later test classes back to the embedded one.
    Files.delete(manifest);
    server.stop(0);
  }

  @Test
  void acceptingAtTheFirstTitleScreenDownloadsAndStartsChromium() throws Exception {
    assertEquals(NativeBootstrap.Phase.WAITING_CONSENT, NativeBootstrap.phase());
    TitleScreen title = new TitleScreen();
    TestGame.MC.m_91152_(title);
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.f_91080_);
    String text = TestGame.shownText(TestGame.MC.f_91080_);
    // The size comes from the manifest's size key and the host from base_url.
    assertTrue(text.contains("Chromium (150 MB)") && text.contains("downloaded from 127.0.0.1."), text);

    TestGame.press("Download (150 MB)");
    assertSame(title, TestGame.MC.f_91080_);
    // Waits up to 100 × 50 ms, about 5 s, while the phase is STARTING. Any other phase ends the
    // wait early, and the assertion then shows the status text.
    for (int i = 0; i < 100 && NativeBootstrap.phase() == NativeBootstrap.Phase.STARTING; i++) {
      Thread.sleep(50);
    }
    assertEquals(NativeBootstrap.Phase.READY, NativeBootstrap.phase(), NativeBootstrap.status().getString());
    assertTrue(NativeBootstrap.SERVICE.isReady());
    assertEquals(ChromiumConsent.ACCEPTED, ClientSettings.get().consent());
    Path game = FMLPaths.GAMEDIR.get();
    // The answer must be written to the client properties file in the game directory, not only
    // kept in memory.
    assertTrue(Files.readString(game.resolve("config/webdisplayimproved-client.properties")).contains("chromium=accepted"));
    // The archive is unpacked under webdisplays/natives, then the version, then the platform id.
    assertTrue(Files.isRegularFile(game.resolve("webdisplays/natives/1.0.0/" + NativePlatform.current().id() + "/"
        + NativePlatform.current().helperExecutable())));
  }
}

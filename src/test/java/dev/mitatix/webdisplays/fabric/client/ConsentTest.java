/*
 * Drives the first-run consent flow against a local release server. publish() serves a one-file
 * natives zip and writes a manifest that describes it. The test opens the title screen, ticks once
 * so the prompt appears, presses Download and polls until the bootstrap leaves STARTING. It then
 * checks that the service is ready, that consent is stored as accepted in the client config file,
 * and that the helper landed in the game directory.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.install.NativePlatform;
import dev.mitatix.webdisplays.fabric.TestGame;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_332;
import net.minecraft.class_442;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The first title screen asks; accepting downloads the archive the manifest lists, then starts Chromium. */
class ConsentTest {
  /**
   * Shared by the static setup and teardown: one server on a free loopback port for the whole
   * class.
   */
  private static HttpServer server;
  private static Path manifest;

  /**
   * Serves a natives archive (the helper alone) and lists it for this platform in a manifest put
   * ahead of the embedded one on the test classpath, then loads the mod.
   */
  @BeforeAll
  static void publish() throws Exception {
    // Port 0 asks the system for a free port, which the manifest below reads back from
    // getAddress().
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    NativePlatform platform = NativePlatform.current();
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      // The archive holds a single entry named as this platform's helper executable, which is the
      // file the test later looks for on disk.
      out.putNextEntry(new ZipEntry(platform.helperExecutable()));
      out.write("helper".getBytes());
    }
    byte[] archive = zip.toByteArray();
    // Served at base_url, then 1.0.0 (the value of both version and tag), then the file name, as
    // the manifest lists it.
    server.createContext("/releases/1.0.0/natives.zip", exchange -> {
      exchange.sendResponseHeaders(200, archive.length);
      exchange.getResponseBody().write(archive);
      exchange.close();
    });
    String id = platform.id();
    // Resolves to the root of the test classes on disk, at the embedded manifest's path, so this
    // file is the one found first.
    manifest = Path.of(ConsentTest.class.getResource("/").toURI()).resolve("dev/mitatix/webdisplays/core/install/natives.properties");
    Files.createDirectories(manifest.getParent());
    // size and sha256 are computed from the exact bytes served, so the download matches what the
    // manifest promises.
    Files.writeString(manifest, "version=1.0.0\ntag=1.0.0\nbase_url=http://127.0.0.1:" + server.getAddress().getPort() + "/releases\n"
        + id + ".file=natives.zip\n" + id + ".size=" + archive.length + "\n"
        + id + ".sha256=" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(archive)) + "\n");
    server.start();
    // The mod is loaded only after the manifest and server are ready.
    TestGame.load();
  }

  @AfterAll
  static void unpublish() throws Exception {
    // The manifest lives in the build output, so it is removed or it would stay ahead of the
    // embedded one on later runs.
    Files.delete(manifest);
    server.stop(0);
  }

  static String shownText() {
    class_332 context = new class_332();
    // Renders the open screen into a fresh context and joins the texts it recorded with "|".
    TestGame.MC.field_1755.method_25394(context, 0, 0, 1);
    return String.join("|", context.texts);
  }

  @Test
  void acceptingAtTheFirstTitleScreenDownloadsAndStartsChromium() throws Exception {
    assertEquals(NativeBootstrap.Phase.WAITING_CONSENT, NativeBootstrap.phase());
    class_442 title = new class_442();
    TestGame.MC.method_1507(title);
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(TestGame.MC);
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.field_1755);
    // The prompt must show the download host taken from base_url.
    assertTrue(shownText().contains("127.0.0.1"), shownText());

    TestGame.press("Download");
    assertEquals(title, TestGame.MC.field_1755);
    // Polls at most 100 times 50 ms, about 5 seconds, while the bootstrap is STARTING; the status
    // text becomes the failure message if READY is not reached.
    for (int i = 0; i < 100 && NativeBootstrap.phase() == NativeBootstrap.Phase.STARTING; i++) {
      Thread.sleep(50);
    }
    assertEquals(NativeBootstrap.Phase.READY, NativeBootstrap.phase(), NativeBootstrap.status().getString());
    assertTrue(NativeBootstrap.SERVICE.isReady());
    assertEquals(ChromiumConsent.ACCEPTED, ClientSettings.get().consent());
    Path game = FabricLoader.getInstance().getGameDir();
    // The choice must be written to the config file, not only held in memory.
    assertTrue(Files.readString(game.resolve("config/webdisplayimproved-client.properties")).contains("chromium=accepted"));
    // Natives unpack under webdisplays/natives/<version>/<platform id>/ in the game directory.
    assertTrue(Files.isRegularFile(game.resolve("webdisplays/natives/1.0.0/" + NativePlatform.current().id() + "/"
        + NativePlatform.current().helperExecutable())));
  }
}

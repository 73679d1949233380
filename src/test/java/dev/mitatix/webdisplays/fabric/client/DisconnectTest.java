/*
 * Follows one web screen from creation to teardown. A page and its texture are created first.
 * disconnect() must then close the page, empty the texture manager and delete the GL texture, and
 * the client stopping event must shut the browser service down.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.wdcef.CefApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.core.browser.BrowserService;
import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.nio.file.Files;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Disconnecting releases browsers and textures; stopping the client shuts Chromium down. */
class DisconnectTest {
  @Test
  void disconnectReleasesAndStopShutsDown() throws Exception {
    // Set before the TestGame exists, since its constructor runs load().
    System.setProperty("webdisplays.nativeDir", Files.createTempDirectory("natives").toString());
    TestGame game = new TestGame();
    ScreenEntity screen = game.client(game.placeInFront());
    ((ScreenEntity) game.serverLevel.method_8469(screen.method_5628())).setState(screen.state().withUrl("example.org"));
    class_2960[] location = new class_2960[1];
    // A one-element array lets the lambda keep the texture location it found.
    game.tickUntil(() -> (location[0] = ClientScreens.webTexture(screen)) != null);
    assertNotNull(location[0]);
    // The GL texture name is kept so its deletion can be checked after the manager has forgotten
    // it.
    int texture = TestGame.MC.method_1531().get(location[0]).method_4624();
    // The first open browser is taken as this screen's page, since it is the only screen placed.
    CefBrowser page = CefApp.openBrowsers().get(0);

    game.disconnect();
    assertTrue(page.isClosed());
    assertEquals(0, TestGame.MC.method_1531().size());
    assertFalse(GL11.glIsTexture(texture));

    ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(TestGame.MC);
    assertEquals(BrowserService.State.SHUT_DOWN, NativeBootstrap.SERVICE.state());
  }
}

/*
 * Drives a web screen until its page texture is drawn, then posts the logging-out event. It checks
 * that the open browser is closed and that no textures remain. Posting the shutdown event
 * afterwards must leave CefApp TERMINATED.
 */
package dev.mitatix.webdisplays.forge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;

import org.junit.jupiter.api.Test;

/** Logging out releases the pages and textures; shutting down stops Chromium. */
class DisconnectTest {
  @Test
  void loggingOutReleasesEverythingAndShutdownStopsChromium() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity screen = game.place();
    game.serverCopy(screen).setState(screen.state().withUrl("https://example.org/"));
    assertTrue(game.tickUntil(() -> WebScreenTest.texturedDraw(screen) != null));
    // Read only once a textured draw exists, so the list of open browsers is not empty.
    CefBrowser page = CefApp.openBrowsers().get(0);

    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    TestGame.MC.f_91073_ = null;
    TestGame.MC.f_91074_ = null;
    // Runs the queued render calls, so that any queued texture release has happened before the
    // texture map is checked.
    RenderSystem.replayQueue();
    assertTrue(page.isClosed());
    assertTrue(TestGame.MC.m_91097_().textures().isEmpty());

    MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
    assertEquals(CefApp.CefAppState.TERMINATED, CefApp.getState());
  }
}

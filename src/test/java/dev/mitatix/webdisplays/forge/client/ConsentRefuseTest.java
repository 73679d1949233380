/*
 * Checks the two refusing answers to the Chromium download prompt. Choosing Later returns to the
 * same title screen and keeps consent at ASK, so clicking the first key mapping (R) on a web
 * screen that has a URL opens ChromiumConsentScreen again. Choosing Never then stores REFUSED,
 * puts NativeBootstrap in its REFUSED phase and leaves the browser service not ready.
 */
package dev.mitatix.webdisplays.forge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "Later" decides nothing and the prompt comes back on R; "Never" is saved and nothing downloads. */
class ConsentRefuseTest {
  @BeforeAll
  static void publish() throws Exception {
    // Reuses ConsentTest's server and manifest, so the prompt has a size and a host to show;
    // unpublish removes both afterwards.
    ConsentTest.publish(true);
  }

  @AfterAll
  static void unpublish() throws Exception {
    ConsentTest.unpublish();
  }

  @Test
  void laterThenNeverLeavesChromiumOff() throws Exception {
    TitleScreen title = new TitleScreen();
    TestGame.MC.m_91152_(title);
    TestGame.press("Later");
    assertSame(title, TestGame.MC.f_91080_);
    assertEquals(ChromiumConsent.ASK, ClientSettings.get().consent());

    TestGame game = new TestGame();
    TestGame.MC.m_91152_(null);
    ScreenEntity screen = game.place();
    game.serverCopy(screen).setState(screen.state().withUrl("https://example.org/"));
    // Two ticks pass between setting the URL on the server copy and clicking the key.
    game.tick();
    game.tick();
    TestGame.keys.mappings().get(0).click();
    game.tick();
    assertInstanceOf(ChromiumConsentScreen.class, TestGame.MC.f_91080_);
    // While the prompt stays open, twenty more ticks must put the hint that web screens are off in
    // the overlay.
    for (int i = 0; i < 20; i++) game.tick();
    assertEquals("Web screens are off: press R on a screen to download Chromium", TestGame.MC.f_91065_.overlay().getString());

    TestGame.press("Never");
    assertNull(TestGame.MC.f_91080_);
    assertEquals(NativeBootstrap.Phase.REFUSED, NativeBootstrap.phase());
    assertEquals(ChromiumConsent.REFUSED, ClientSettings.get().consent());
    // A fresh title screen after Never must stay a title screen, because the stored REFUSED answer
    // no longer leads to the prompt.
    TestGame.MC.m_91152_(new TitleScreen());
    assertInstanceOf(TitleScreen.class, TestGame.MC.f_91080_);
    assertTrue(!NativeBootstrap.SERVICE.isReady());
  }
}

/*
 * Drives input into a real page through the three paths a player has. Looking at the screen sends
 * a hover move, and attacking with a plain item sends a press and release. R opens
 * InteractionScreen, which forwards clicks, double clicks, wheel, keys and characters, and sends
 * leave and focus loss on Escape. Every check reads the browser's recorded event list, mostly its
 * last entries through tail().
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.wdcef.CefApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.class_1792;
import net.minecraft.class_304;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Hover, attack-click and the R interaction screen reach the page of the aimed screen. */
class InteractionTest {
  private final TestGame game = new TestGame();

  InteractionTest() throws Exception {}

  @BeforeAll
  static void devNatives() throws Exception {
    System.setProperty("webdisplays.nativeDir", Files.createTempDirectory("natives").toString());
    TestGame.load();
  }

  @AfterEach
  void leave() {
    game.disconnect();
  }

  @Test
  void hoverAttackAndInteractionScreenInputReachThePage() throws Exception {
    ScreenEntity screen = game.placeInFront();
    screen.setState(screen.state().withUrl("example.org"));
    // Waits until the client has created the browser, then one more tick lets the hover be sent.
    game.tickUntil(() -> ClientScreens.browserFor(screen.method_5628()) != null);
    game.tick(1);
    CefBrowser page = CefApp.openBrowsers().get(0);
    // The player's eye is level with the middle of the 4 x 2 screen, so the aim is at 0.5, 0.5,
    // which the page receives as 640,320.
    assertTrue(page.getEvents().contains("move 640,320 mods=0"), page.getEvents().toString());

    // A fresh plain item replaces the placer, so the attack is not a placer click.
    game.hold(new class_1792(new class_1792.class_1793()));
    // The callback returns true for an attack aimed at the screen; the page gets a full press and
    // release, and the player still swings once.
    assertTrue(ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(TestGame.MC, game.player, 1));
    assertEquals(List.of("down 640,320 mods=16 button=0 count=1", "up 640,320 mods=0 button=0 count=1"), tail(page, 2));
    assertEquals(1, game.player.swings);

    class_304.onKeyPressed(GLFW.GLFW_KEY_R);
    game.tick(1);
    // R plus one tick opens the interaction screen, which focuses the page.
    class_437 interaction = assertInstanceOf(InteractionScreen.class, TestGame.MC.field_1755);
    assertEquals("focus true", tail(page, 1).get(0));
    game.render();
    // 427, 240 is the middle of the 854 x 480 view used by render(), which is the same page pixel
    // as the hover.
    double x = TestGame.MC.field_1729.x = 427;
    double y = TestGame.MC.field_1729.y = 240;
    interaction.method_25402(x, y, 0);
    interaction.method_25406(x, y, 0);
    // A second press straight after a release reaches the page with count=2.
    interaction.method_25402(x, y, 0);
    assertEquals("down 640,320 mods=16 button=0 count=2", tail(page, 1).get(0));
    interaction.method_25406(x, y, 0);
    // With shift held, wheel up is sent as horizontal delta 120; without it, wheel down is sent as
    // vertical -120.
    TestGame.MC.heldModifiers = GLFW.GLFW_MOD_SHIFT;
    interaction.method_25401(x, y, 0, 1.0);
    TestGame.MC.heldModifiers = 0;
    assertEquals("wheel 640,320 mods=2 delta=120,0", tail(page, 1).get(0));
    interaction.method_25401(x, y, 0, -1.0);
    assertEquals("wheel 640,320 mods=0 delta=0,-120", tail(page, 1).get(0));
    // A key press followed by its character; the last event must carry character 97, 'a'.
    interaction.method_25404(GLFW.GLFW_KEY_A, 30, 0);
    interaction.method_25400('a', 0);
    assertTrue(tail(page, 1).get(0).endsWith("char=97/97"), tail(page, 2).toString());

    // Escape closes the screen, and the page gets leave and then focus false.
    interaction.method_25404(GLFW.GLFW_KEY_ESCAPE, 1, 0);
    assertNull(TestGame.MC.field_1755);
    assertEquals(List.of("leave 640,320 mods=0", "focus false"), tail(page, 2));
  }

  /**
   * Returns the last count events in order; fails if fewer were recorded.
   */
  private static List<String> tail(CefBrowser page, int count) {
    List<String> events = page.getEvents();
    return events.subList(events.size() - count, events.size());
  }
}

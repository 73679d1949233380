/*
 * Runs the Chromium bridge end to end inside the Fabric TestGame. Before the game loads, a static
 * setup points webdisplays.nativeDir at an empty temporary folder. webScreen places a screen on
 * the server and gives it a URL, and tests tick until ClientScreens reports a browser or a texture
 * for it. They then read back the GL texture contents, the draw calls from render, the browser
 * budget chosen in the settings, and the languages handed to NativeBootstrap.SERVICE.
 * game.disconnect runs after every test.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.nio.ByteBuffer;
import java.nio.file.Files;

import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Chromium from a dev natives folder: browsers per screen, their frames on the screen texture. */
class WebScreenTest {
  /**
   * JUnit builds a new instance for each test method by default, so every test gets its own
   * TestGame. The constructor declares Exception because the TestGame constructor can throw.
   */
  private final TestGame game = new TestGame();

  WebScreenTest() throws Exception {}

  @BeforeAll
  static void devNatives() throws Exception {
    // The property is set before TestGame.load runs, so it is already in place when the mod
    // starts.
    System.setProperty("webdisplays.nativeDir", Files.createTempDirectory("natives").toString());
    TestGame.load();
  }

  @AfterEach
  void leave() {
    game.disconnect();
  }

  /**
   * game.place puts a screen between the corners a and b on that face. withUrl returns a changed
   * copy of the state, which setState then stores.
   */
  private ScreenEntity webScreen(class_243 a, class_243 b, class_2350 face, String url) {
    ScreenEntity screen = game.place(a, b, face);
    screen.setState(screen.state().withUrl(url));
    return screen;
  }

  @Test
  void pageFramesAreUploadedToTheScreenTextureAndDrawn() throws Exception {
    // A 4 x 2 screen spanning x -2..2 on z = 3, straight ahead. game.client returns its client
    // copy, which is where ClientScreens looks.
    ScreenEntity screen = game.client(webScreen(new class_243(-2, 0.53, 3), new class_243(2, 2.53, 3), class_2350.field_11043, "example.org"));
    // The browser is created and loads over later ticks, so the wait covers both the browser
    // existing and it reporting a URL.
    game.tickUntil(() -> ClientScreens.browserFor(screen.method_5628()) != null
        && ClientScreens.browserFor(screen.method_5628()).currentUrl() != null);
    // The bare host that was set is reported with an https scheme in front of it.
    assertEquals("https://example.org", ClientScreens.browserFor(screen.method_5628()).currentUrl());
    // A one-element array lets the lambda below keep the texture location it found.
    class_2960[] location = new class_2960[1];
    game.tickUntil(() -> (location[0] = ClientScreens.webTexture(screen)) != null);
    assertNotNull(location[0]);

    GL11.glBindTexture(GL11.GL_TEXTURE_2D, TestGame.MC.method_1531().get(location[0]).method_4624());
    // 1280 x 640 keeps the 2:1 ratio of the 4 x 2 screen.
    assertEquals(1280, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
    assertEquals(640, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT));
    // Four bytes per pixel, which matches the BGRA unsigned-byte read below.
    ByteBuffer pixels = BufferUtils.createByteBuffer(1280 * 640 * 4);
    GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
    // (320 * 1280 + 640) * 4 is the byte offset of row 320, column 640, the center of the texture.
    // Read as an int, -1 means all four bytes are 0xFF.
    assertEquals(-1, pixels.getInt((320 * 1280 + 640) * 4));
    // The screen must be drawn as a single 4-vertex quad, in the buffer keyed by the layer that
    // class_1921.method_23028 makes for that texture.
    assertTrue(game.render().drawn.stream().anyMatch(b -> b.getKey().equals(class_1921.method_23028(location[0]))
        && b.getValue().vertices.size() == 4));
  }

  @Test
  void theBrowserBudgetSetInTheSettingsGoesToTheNearestScreenAndFarScreensGetNone() throws Exception {
    // Opened with a null parent. Clicking the left end of Max browsers sets the budget to 1 before
    // any screen exists.
    TestGame.MC.method_1507(new SettingsScreen(null));
    TestGame.MC.field_1755.children().stream().filter(w -> w.getMessage().getString().startsWith("Max browsers"))
        .findFirst().ifPresent(w -> TestGame.MC.field_1755.method_25402(w.center()[0] - 149, w.center()[1], 0));
    TestGame.press("Done");
    assertEquals(1, ClientSettings.get().maxBrowsers());

    // With a budget of 1, only one of these three screens gets a browser: near at z = 3 straight
    // ahead, side at z = 10 shifted to x 3..7, and far at z = 90.
    ScreenEntity near = webScreen(new class_243(-2, 0.53, 3), new class_243(2, 2.53, 3), class_2350.field_11043, "a.example");
    ScreenEntity side = webScreen(new class_243(3, 0.53, 10), new class_243(7, 2.53, 10), class_2350.field_11043, "b.example");
    ScreenEntity far = webScreen(new class_243(-2, 0, 90), new class_243(2, 2, 90), class_2350.field_11043, "c.example");
    // 40 ticks give the client time to hand out browsers before the checks.
    game.tick(40);
    assertNotNull(ClientScreens.browserFor(near.method_5628()));
    assertNull(ClientScreens.browserFor(side.method_5628()));
    assertNull(ClientScreens.browserFor(far.method_5628()));
  }

  @Test
  void pageLanguageFollowsTheGameLanguage() throws Exception {
    // The game language option is changed directly. One tick passes it on, and the finally block
    // puts en_us back, since other tests find buttons by their English labels.
    TestGame.MC.field_1690.field_1883 = "fr_fr";
    try {
      game.tick(1);
      assertTrue(NativeBootstrap.SERVICE.languages().startsWith("fr-FR"), NativeBootstrap.SERVICE.languages());
    } finally {
      TestGame.MC.field_1690.field_1883 = "en_us";
    }
  }
}

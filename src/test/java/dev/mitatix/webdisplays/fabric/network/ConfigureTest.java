/*
 * Covers configuring a screen. Right-clicking the client copy opens ScreenConfigScreen, typed
 * chars and pressed buttons edit a state, and Apply or Enter sends it as ModNetwork.UpdateScreen.
 * game.server.runTasks then runs the server handler, which checks rights and the URL before
 * setting the state that syncs back to the client. request sends the same packet as any given
 * player, and the last test checks that UpdateScreen.decode refuses bad payloads. Fields start in
 * order, so the screen is placed in front by game's own player before every test.
 */
package dev.mitatix.webdisplays.fabric.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.client.ScreenConfigScreen;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_437;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ConfigureTest {
  private final TestGame game = new TestGame();
  /**
   * game is initialized on the line above, so it exists when placeInFront runs here.
   */
  private final ScreenEntity screen = game.placeInFront();

  ConfigureTest() throws Exception {}

  @AfterEach
  void leave() {
    game.disconnect();
  }

  private class_437 openConfig() {
    // assertInstanceOf returns the cast screen, so callers get the opened config screen.
    game.client(screen).method_5688(game.player, class_1268.field_5808);
    return assertInstanceOf(ScreenConfigScreen.class, TestGame.MC.field_1755);
  }

  private static void type(class_437 screen, String text) {
    for (char c : text.toCharArray()) {
      // One char event per character, each with 0 as the second argument.
      screen.method_25400(c, 0);
    }
  }

  @Test
  void configScreenSendsTheEditedStateAndTheServerSyncsIt() {
    class_437 config = openConfig();
    // The chars are typed without clicking the field, so the URL field must already have focus
    // when the screen opens.
    type(config, "example.org/a.png");
    // One press each switches Mode from WEB to IMAGE and turns Keep aspect and Keep alive on.
    TestGame.press("Mode");
    TestGame.press("Keep aspect");
    TestGame.press("Keep alive");
    TestGame.press("Apply");
    // Apply closes the screen.
    assertNull(TestGame.MC.field_1755);
    // Exactly one server task is queued: the update.
    assertEquals(1, game.server.runTasks());
    for (ScreenEntity s : List.of(screen, game.client(screen))) {
      assertEquals("example.org/a.png", s.state().url());
      assertEquals(ScreenMode.IMAGE, s.state().mode());
      assertTrue(s.state().keepAspectRatio() && s.state().keepAlive());
      // Size is not among the edited fields, so the 4.0 width from placeInFront is kept on both
      // copies.
      assertEquals(4.0f, s.state().width());
    }
  }

  @Test
  void enterInTheUrlFieldApplies() {
    class_437 config = openConfig();
    type(config, "example.org");
    // Enter in the URL field sends the update just as Apply does.
    config.method_25404(GLFW.GLFW_KEY_ENTER, 0, 0);
    game.server.runTasks();
    assertEquals("example.org", screen.state().url());
  }

  @Test
  void onlyThePlacerOpensTheConfigScreen() {
    // Holding a plain new item rather than the placer, the interaction returns field_5811 and
    // opens nothing.
    game.hold(new class_1792(new class_1792.class_1793()));
    assertEquals(class_1269.field_5811, game.client(screen).method_5688(game.player, class_1268.field_5808));
    assertNull(TestGame.MC.field_1755);
  }

  @Test
  void serverChecksRightsThenTheUrl() {
    // A new player with a random id is not the owner.
    class_3222 stranger = new class_3222(game.server, game.serverLevel, UUID.randomUUID());
    assertEquals("You are not allowed to change this screen", request(stranger, "https://a.example"));
    // With permission level 2 a non-owner may change the screen.
    stranger.setPermissionLevel(2);
    assertEquals(null, request(stranger, "https://b.example"));
    assertEquals("https://b.example", screen.state().url());
    // Moved 17 blocks away, the same player is refused again, so distance from the screen is
    // checked as well.
    stranger.method_5814(0, 1.5, 20);
    assertEquals("You are not allowed to change this screen", request(stranger, "https://c.example"));
    // The owner is refused for a file URL, and the URL set earlier stays.
    assertEquals("This URL is not allowed", request(game.serverPlayer, "file:///etc/passwd"));
    assertEquals("https://b.example", screen.state().url());
  }

  /** Sends an update as {@code player}; returns the message it got, if any. */
  private String request(class_3222 player, String url) {
    // Counting beforehand picks out only the messages caused by this request.
    int before = player.messages.size();
    // Sends that follow go out as coming from this player.
    ClientPlayNetworking.connect(player);
    // The current state with only the URL changed.
    ClientPlayNetworking.send(new ModNetwork.UpdateScreen(screen.method_5628(), screen.state().withUrl(url)));
    game.server.runTasks();
    // Returns the first new message, or null when there is none.
    return player.messages.size() > before ? player.messages.get(before) : null;
  }

  @Test
  void oversizedOrUnreadableStatesAreRefusedOnDecode() {
    // Both payloads have the same first write and differ only in the byte array: 9001 bytes for
    // the size limit, and three bytes that cannot be read as a state. decode throws
    // IllegalArgumentException for either.
    class_2540 big = new class_2540().method_10804(1).method_10813(new byte[9_001]);
    assertThrows(IllegalArgumentException.class, () -> ModNetwork.UpdateScreen.decode(big));
    class_2540 garbage = new class_2540().method_10804(1).method_10813(new byte[] {1, 2, 3});
    assertThrows(IllegalArgumentException.class, () -> ModNetwork.UpdateScreen.decode(garbage));
  }
}

/*
 * Covers editing a placed screen. Interacting while holding the placer opens ScreenConfigScreen,
 * and Apply or Enter sends an UpdateScreen packet that the server checks before changing the
 * state. It refuses disallowed URL schemes, players who are neither owner nor operator, and
 * operators who are too far away, each with a chat message and no change. UpdateScreen.decode
 * rejects oversized or unparseable state bytes before the server logic sees them.
 */
package dev.mitatix.webdisplays.forge.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.client.ScreenConfigScreen;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.util.UUID;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Right-click with the placer opens the config screen; Apply sends the change, which the server checks. */
class ConfigureTest {
  private static void type(Screen screen, String text) {
    // Ctrl+A first selects the field's text, so the typed characters replace it instead of being
    // added to it.
    screen.m_7933_(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
    for (char c : text.toCharArray()) screen.m_5534_(c, 0);
  }

  @Test
  void applyingTheConfigScreenChangesTheScreenForEveryone() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity screen = game.place();
    // SUCCESS while holding the placer; the last step shows that an empty hand gives PASS.
    assertEquals(InteractionResult.SUCCESS, screen.m_6096_(game.player, InteractionHand.MAIN_HAND));
    Screen config = TestGame.MC.f_91080_;
    assertInstanceOf(ScreenConfigScreen.class, config);
    type(config, "https://example.org/page");
    TestGame.press("Keep aspect");
    TestGame.press("Keep alive");
    TestGame.press("Apply");
    assertNull(TestGame.MC.f_91080_);
    // Two server ticks pass after Apply before the new state is read from the client copy.
    game.server.tick();
    game.server.tick();
    ScreenState s = screen.state();
    assertEquals("https://example.org/page", s.url());
    assertTrue(s.keepAspectRatio() && s.keepAlive());
    // The width stays 3 because the fields left alone are sent unchanged.
    assertEquals(3f, s.width());

    // Enter in the URL field applies too; a forbidden scheme is refused with a message.
    screen.m_6096_(game.player, InteractionHand.MAIN_HAND);
    type(TestGame.MC.f_91080_, "file:///etc/passwd");
    // Enter in the URL field sends the change without pressing Apply.
    TestGame.MC.f_91080_.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);
    game.server.tick();
    assertEquals("This URL is not allowed", game.lastMessage());
    // The refused update leaves the earlier URL in place.
    assertEquals("https://example.org/page", screen.state().url());
    game.hold(null);
    assertEquals(InteractionResult.PASS, screen.m_6096_(game.player, InteractionHand.MAIN_HAND));
  }

  @Test
  void onlyTheOwnerOrAnOperatorWithinTenBlocksMayEdit() throws Exception {
    TestGame owner = new TestGame();
    ScreenEntity screen = owner.serverCopy(owner.place());
    ScreenState wanted = screen.state().withUrl("https://example.org/");
    // A new random UUID is not the owner, and level 0 is below the operator level used later.
    TestGame stranger = new TestGame(UUID.randomUUID(), 0);
    // The same entity is added to this player's level, so the packet's entity id resolves there.
    stranger.serverLevel.m_7967_(screen);
    ModNetwork.CHANNEL.sendToServer(new ModNetwork.UpdateScreen(screen.m_19879_(), wanted));
    stranger.server.tick();
    assertEquals("You are not allowed to change this screen", stranger.lastMessage());
    // The URL is still empty: the stranger changed nothing.
    assertEquals("", screen.state().url());

    TestGame op = new TestGame(UUID.randomUUID(), 2);
    op.serverLevel.m_7967_(screen);
    // From z -8 even an operator is refused; from 0.5 the same request goes through.
    op.serverPlayer.m_6034_(0.5, 64, -8);
    ModNetwork.CHANNEL.sendToServer(new ModNetwork.UpdateScreen(screen.m_19879_(), wanted));
    op.server.tick();
    assertEquals("You are not allowed to change this screen", op.lastMessage());
    op.serverPlayer.m_6034_(0.5, 64, 0.5);
    ModNetwork.CHANNEL.sendToServer(new ModNetwork.UpdateScreen(screen.m_19879_(), wanted));
    op.server.tick();
    assertEquals("https://example.org/", screen.state().url());
  }

  @Test
  void anOversizedOrMalformedStateIsRefusedWhenRead() throws Exception {
    TestGame.load(true);
    // 9001 bytes is over the size limit and throws IllegalStateException; three bytes that do not
    // parse throw IllegalArgumentException instead.
    FriendlyByteBuf big = new FriendlyByteBuf().m_130130_(1).m_130087_(new byte[9001]);
    assertThrows(IllegalStateException.class, () -> ModNetwork.UpdateScreen.decode(big));
    FriendlyByteBuf junk = new FriendlyByteBuf().m_130130_(1).m_130087_(new byte[] {1, 2, 3});
    assertThrows(IllegalArgumentException.class, () -> ModNetwork.UpdateScreen.decode(junk));
  }
}

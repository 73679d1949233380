/*
 * Covers the ways a screen is removed: the two-step destroy button on the config screen, an attack
 * that checks both the attacker and the held item, and a DestroyScreen packet from a non-owner.
 * Fields start in order per test, so the screen is placed in front by game's own player, its
 * owner, and its id is kept. After removal the id is the only way to look the entity up on either
 * level.
 */
package dev.mitatix.webdisplays.fabric.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DestroyTest {
  private final TestGame game = new TestGame();
  private final ScreenEntity screen = game.placeInFront();
  private final int id = screen.method_5628();

  DestroyTest() throws Exception {}

  @AfterEach
  void leave() {
    game.disconnect();
  }

  @Test
  void destroyButtonTakesTwoClicks() {
    // Right-clicking the client copy opens the config screen that holds the destroy button.
    game.client(screen).method_5688(game.player, class_1268.field_5808);
    // The first press only relabels the button, so running the server tasks removes nothing.
    TestGame.press("Destroy screen");
    game.server.runTasks();
    assertTrue(!screen.isRemoved());
    TestGame.press("Click again to destroy");
    game.server.runTasks();
    // The second press removes the entity from both levels and closes the config screen.
    assertNull(game.serverLevel.method_8469(id));
    assertNull(game.clientLevel.method_8469(id));
    assertNull(TestGame.MC.field_1755);
  }

  @Test
  void attackingWithThePlacerRemovesOnlyWhereAllowed() {
    class_3222 stranger = new class_3222(game.server, game.serverLevel, UUID.randomUUID());
    // The stranger holds the owner's own stack, so the item check passes and only the rights check
    // can refuse.
    stranger.setStackInHand(class_1268.field_5808, game.serverPlayer.method_6047());
    assertFalse(screen.method_5643(new class_1282(stranger), 1));
    assertEquals(List.of("You are not allowed to change this screen"), stranger.messages);
    // A damage source without an entity is refused.
    assertFalse(screen.method_5643(new class_1282(null), 1));
    // On the client copy the attack returns false even for the owner.
    assertFalse(game.client(screen).method_5643(new class_1282(game.player), 1));
    game.hold(new class_1792(new class_1792.class_1793()));
    // The owner with a plain item is refused too, and the screen survives all of the above.
    assertFalse(screen.method_5643(new class_1282(game.serverPlayer), 1));
    assertTrue(!screen.isRemoved());

    game.hold(dev.mitatix.webdisplays.fabric.WebDisplaysMod.SCREEN_PLACER);
    // The owner holding the placer removes it, and the removal reaches the client level as well.
    assertTrue(screen.method_5643(new class_1282(game.serverPlayer), 1));
    assertEquals("Screen removed", game.serverPlayer.messages.get(game.serverPlayer.messages.size() - 1));
    assertNull(game.clientLevel.method_8469(id));
  }

  @Test
  void aStrangersDestroyRequestIsIgnoredSilently() {
    class_3222 stranger = new class_3222(game.server, game.serverLevel, UUID.randomUUID());
    ClientPlayNetworking.connect(stranger);
    // Sent through the network path as the stranger.
    ClientPlayNetworking.send(new ModNetwork.DestroyScreen(id));
    game.server.runTasks();
    assertTrue(!screen.isRemoved());
    // Nothing is removed and, unlike the attack path, no message is sent.
    assertTrue(stranger.messages.isEmpty());
  }
}

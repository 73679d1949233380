/*
 * Checks both ways a placed screen is removed in the Forge build: two presses on its config
 * screen, and an attack with the screen placer that only the owner may make. Each test builds its
 * own game from TestGame instances, and a stranger game with a random UUID supplies a second
 * player who attacks the owner's server-side screen. Removals and packets take effect only once
 * the server ticks.
 */
package dev.mitatix.webdisplays.forge.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** A screen goes from the config screen (two presses) or by attacking it with the placer, rights checked. */
class DestroyTest {
  @Test
  void destroyFromTheConfigScreenTakesTwoPresses() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity screen = game.place();
    // m_6096_ is called with the player and main hand before the presses, which need the widgets
    // labelled Destroy screen and Click again to destroy on the open screen.
    screen.m_6096_(game.player, InteractionHand.MAIN_HAND);
    TestGame.press("Destroy screen");
    game.server.tick();
    // After the first press and a tick the screen still exists, so one press alone removes
    // nothing.
    assertEquals(1, game.screens().size());
    // The second press goes to the relabelled button, and the removal is checked only after two
    // server ticks.
    TestGame.press("Click again to destroy");
    game.server.tick();
    game.server.tick();
    assertTrue(game.screens().isEmpty());
  }

  @Test
  void attackingWithThePlacerRemovesTheScreenForItsOwnerOnly() throws Exception {
    TestGame owner = new TestGame();
    // The damage calls below act on the server-side copy of the owner's placed screen.
    ScreenEntity screen = owner.serverCopy(owner.place());
    // Under the placer the attack key is left to the game.
    assertFalse(MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true)));

    TestGame stranger = new TestGame(UUID.randomUUID(), 0);
    // Rights are checked per attacker: the stranger is refused with a message, and a source with
    // no entity is refused too.
    assertFalse(screen.m_6469_(new DamageSource(stranger.serverPlayer), 1f));
    assertEquals("You are not allowed to change this screen", stranger.lastMessage());
    assertFalse(screen.m_6469_(new DamageSource(null), 1f));
    owner.hold(null);
    // Even the owner is refused with an empty hand, and the destroy packet sent in that state
    // leaves the screen in place as well.
    assertFalse(screen.m_6469_(new DamageSource(owner.serverPlayer), 1f));
    ModNetwork.CHANNEL.sendToServer(new ModNetwork.DestroyScreen(screen.m_19879_()));
    stranger.server.tick();
    assertFalse(screen.isRemoved());

    owner.hold(dev.mitatix.webdisplays.forge.WebDisplaysMod.SCREEN_PLACER.get());
    // Only the owner holding the placer succeeds: the hit returns true and messages at once, while
    // the entity leaves the world after the next server tick.
    assertTrue(screen.m_6469_(new DamageSource(owner.serverPlayer), 1f));
    assertEquals("Screen removed", owner.lastMessage());
    owner.server.tick();
    assertTrue(owner.screens().isEmpty());
  }
}

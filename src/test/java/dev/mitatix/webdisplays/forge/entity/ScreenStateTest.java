/*
 * Checks that a ScreenState set on the server entity reaches the client copy after one server
 * tick, that it sizes the bounding box, and that save and load restore both the state and the box.
 * fromTag must fill defaults for missing keys, and toTag then fromTag must give back an equal
 * state. The facing decides the box's axes: the size spans the face and the depth along the facing
 * axis is 0.1.
 */
package dev.mitatix.webdisplays.forge.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.WebDisplaysMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;

/** The state reaches the client copy through the synched data, survives a save, and shapes the box. */
class ScreenStateTest {
  @Test
  void stateSyncsToClientsAndSurvivesASave() throws Exception {
    TestGame game = new TestGame();
    ScreenEntity client = game.place();
    ScreenEntity server = game.serverCopy(client);
    server.setState(server.state().withUrl("https://example.org/").withSize(4, 1).withKeepAlive(true));
    // One tick must be enough for the whole state to reach the client copy.
    game.server.tick();
    assertEquals(server.state(), client.state());
    assertEquals(4.0, client.getBoundingBox().maxX - client.getBoundingBox().minX, 1e-6);
    assertEquals(1.0, client.getBoundingBox().maxY - client.getBoundingBox().minY, 1e-6);

    CompoundTag saved = server.save(new CompoundTag());
    // A fresh entity in a new level, so load alone must restore the state and the box.
    ScreenEntity loaded = WebDisplaysMod.SCREEN.get().create(new ServerLevel(new MinecraftServer()));
    loaded.load(saved);
    assertEquals(server.state(), loaded.state());
    assertEquals(server.getBoundingBox().toString(), loaded.getBoundingBox().toString());
  }

  @Test
  void missingKeysLoadAsDefaultsAndTheBoxFollowsTheFacing() throws Exception {
    TestGame.load(true);
    // An empty tag must give width 1, volume 50, WEB mode and no owner.
    ScreenState old = ScreenEntity.fromTag(new CompoundTag());
    assertEquals(1f, old.width());
    assertEquals(50, old.volume());
    assertEquals(ScreenMode.WEB, old.mode());
    assertNull(old.owner());
    ScreenState image = ScreenState.DEFAULT.withMode(ScreenMode.IMAGE).withSize(2, 1).withFacing(ScreenFacing.EAST);
    assertEquals(image, ScreenEntity.fromTag(ScreenEntity.toTag(image)));

    ScreenEntity e = WebDisplaysMod.SCREEN.get().create(new ServerLevel(new MinecraftServer()));
    e.setState(image);
    // Facing east, the depth of 0.1 lies along x and the width of 2 lies along z.
    assertEquals(0.1, e.getBoundingBox().maxX - e.getBoundingBox().minX, 1e-6);
    assertEquals(2.0, e.getBoundingBox().maxZ - e.getBoundingBox().minZ, 1e-6);
    e.setState(image.withFacing(ScreenFacing.UP));
    // Facing up, the height of 1 lies along z and the depth of 0.1 lies along y.
    assertEquals(1.0, e.getBoundingBox().maxZ - e.getBoundingBox().minZ, 1e-6);
    assertEquals(0.1, e.getBoundingBox().maxY - e.getBoundingBox().minY, 1e-6);
  }
}

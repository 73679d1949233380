/*
 * Places screens with two useOn clicks and checks the chat message after each. A first click
 * stores a corner, and a second click on the same face builds a screen from both corners with the
 * player as owner. A refused second click drops the stored corner, so the next click starts over.
 * Between the two clicks, a render stage with a block hit draws a preview box.
 */
package dev.mitatix.webdisplays.forge.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** Two clicks on one face place a screen; the messages tell each outcome, the client previews the box. */
class PlacementTest {
  @Test
  void twoClicksOnOneFacePlaceAScreenOwnedByThePlayer() throws Exception {
    TestGame game = new TestGame();
    game.useOn(-1.5, 64.5, 3, Direction.NORTH);
    assertEquals("First corner set: click the opposite corner on the same face", game.lastMessage());

    TestGame.MC.f_91077_ = new BlockHitResult(new Vec3(1.5, 66.5, 3), Direction.NORTH);
    // With a corner stored and a hit on the same face, this stage draws the preview: 24 vertices,
    // six faces of four, in the only render type ended.
    MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
        new PoseStack(), TestGame.MC.f_91063_.m_109153_()));
    assertEquals(24, TestGame.MC.m_91269_().m_110104_().buffers().get(RenderType.m_110504_()).vertices().size());
    assertEquals(java.util.List.of(RenderType.m_110504_()), TestGame.MC.m_91269_().m_110104_().ended());

    game.useOn(1.5, 66.5, 3, Direction.NORTH);
    // The corners run from x -1.5 to 1.5 and from y 64.5 to 66.5, which gives 3.0 × 2.0.
    assertEquals("Screen created (3.0 x 2.0)", game.lastMessage());
    game.server.tick();
    ScreenState state = game.screens().get(0).state();
    assertEquals(3f, state.width());
    assertEquals(2f, state.height());
    assertEquals(ScreenFacing.NORTH, state.facing());
    assertEquals(game.player.m_20148_(), state.owner());
    assertEquals(2.99, game.screens().get(0).m_20182_().f_82481_, 1e-9);
  }

  @Test
  void refusedClicksStartOver() throws Exception {
    TestGame game = new TestGame();
    game.useOn(0, 64, 3, Direction.NORTH);
    // The refusal also drops the first corner, so the next click is a new first corner.
    game.useOn(0, 66, 3, Direction.WEST);
    assertEquals("Both corners must be on the same face", game.lastMessage());
    // 64 x 8 is an area of 512: too big, and the corner is dropped.
    game.useOn(0, 64, 3, Direction.NORTH);
    game.useOn(64, 72, 3, Direction.NORTH);
    assertEquals("Screen too big (512 blocks, at most 500)", game.lastMessage());
    // 20 x 25 (area 500) passes; on an up face the second side runs along z.
    game.useOn(0, 65, 0, Direction.UP);
    game.useOn(20, 65, 25, Direction.UP);
    assertEquals("Screen created (20.0 x 25.0)", game.lastMessage());
    game.server.tick();
    ScreenEntity screen = game.screens().get(0);
    assertEquals(25.0, screen.getBoundingBox().maxZ - screen.getBoundingBox().minZ, 1e-6);

    // A first corner on an existing screen is not stored, and a click on the same spot twice
    // gives the smallest screen.
    int before = game.serverPlayer.messages().size();
    // The point (10, 12) at height 65.01 lies on the 20 × 25 up-facing screen, so this click sends
    // no message.
    game.useOn(10, 65.01, 12, Direction.UP);
    assertEquals(before, game.serverPlayer.messages().size());
    game.useOn(-5, 64, 3, Direction.NORTH);
    game.useOn(-5, 64, 3, Direction.NORTH);
    // Two identical clicks span nothing, and both sides come out as 0.3.
    assertEquals("Screen created (0.3 x 0.3)", game.lastMessage());
    game.server.tick();
    // The refused and silent clicks added no entities; only the two created screens exist.
    assertTrue(game.screens().size() == 2);
  }
}

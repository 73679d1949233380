/*
 * Exercises the screen placer item on both sides. game.click and game.place send right-clicks that
 * the item turns into a first corner and then a screen between two corners on the same face. Each
 * step is reported to the server player as chat text, which the tests read through last. The tests
 * check the state and position of the created screen, the preview outline drawn while one corner
 * is set, the refusals that restart placement, and a first click landing on an existing screen.
 * screens counts ScreenEntity on the server level within a 200-block cube.
 */
package dev.mitatix.webdisplays.fabric.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.WebDisplaysMod;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1838;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;
import net.minecraft.class_4588;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlacementTest {
  private static final class_2350 NORTH = class_2350.field_11043;
  private final TestGame game = new TestGame();

  PlacementTest() throws Exception {}

  @AfterEach
  void leave() {
    game.disconnect();
  }

  private int screens() {
    // The -100..100 cube covers every placement here; the farthest corner is at x = 35.
    return game.serverLevel.method_18467(ScreenEntity.class, new net.minecraft.class_238(-100, -100, -100, 100, 100, 100)).size();
  }

  @Test
  void twoClicksOnOneFacePlaceAnOwnedScreenOnBothSides() {
    // Corners (-2, 0.5) and (1.5, 2.5) give 3.5 x 2.0, so the center x is (-2 + 1.5) / 2 = -0.25.
    ScreenEntity screen = game.place(new class_243(-2, 0.5, 3), new class_243(1.5, 2.5, 3), NORTH);
    assertEquals(List.of("First corner set: click the opposite corner on the same face", "Screen created (3.5 x 2.0)"),
        game.serverPlayer.messages);
    ScreenState state = screen.state();
    assertEquals(3.5f, state.width());
    assertEquals(2.0f, state.height());
    assertEquals(ScreenFacing.NORTH, state.facing());
    assertEquals(game.serverPlayer.method_5667(), state.owner());
    // The entity sits at z = 2.99, 0.01 off the wall plane z = 3.
    assertEquals(2.99, screen.method_19538().field_1350, 1e-9);
    assertEquals(-0.25, screen.method_19538().field_1352, 1e-9);
    assertNotNull(game.client(screen));
    assertEquals(3.5f, game.client(screen).state().width());
  }

  @Test
  void previewOutlineRunsFromTheFirstCornerToTheAimedFace() {
    // With only the first corner set, the aimed hit is faked by setting MC.field_1765, and the
    // outline is read from the next render.
    game.click(new class_243(-2, 0.5, 3), NORTH);
    TestGame.MC.field_1765 = new class_3965(new class_243(1, 2, 3), NORTH);
    class_4588 lines = linesDrawn();
    assertEquals(24, lines.vertices.size());
    // The x range of all line vertices gives the outline's width: it must run from the first
    // corner (-2) to the aimed x (1).
    float minX = Float.MAX_VALUE;
    float maxX = -Float.MAX_VALUE;
    for (class_4588.Vertex v : lines.vertices) {
      minX = Math.min(minX, v.pos.x);
      maxX = Math.max(maxX, v.pos.x);
    }
    assertEquals(-2, minX, 1e-5);
    assertEquals(1, maxX, 1e-5);
    assertEquals(0xFFFF3333, lines.vertices.get(0).color);
    // Another face: orange, collapsed on the first corner.
    TestGame.MC.field_1765 = new class_3965(new class_243(1, 2, 3), class_2350.field_11039);
    class_4588 other = linesDrawn();
    assertEquals(0xFFFF9933, other.vertices.get(0).color);
    // On the other face the first two vertices share an x, so the outline is collapsed on the
    // first corner. Its color also differs from the same-face color checked above.
    assertEquals(other.vertices.get(0).pos.x, other.vertices.get(1).pos.x, 1e-5);
    // The second click finishes the screen, and after that no lines layer is drawn at all.
    game.click(new class_243(1, 2, 3), NORTH);
    assertTrue(game.render().drawn.stream().noneMatch(b -> b.getKey().equals(class_1921.method_23594())));
  }

  private class_4588 linesDrawn() {
    // orElseThrow makes a render without any lines layer fail the calling test.
    return game.render().drawn.stream().filter(b -> b.getKey().equals(class_1921.method_23594()))
        .findFirst().orElseThrow().getValue();
  }

  @Test
  void otherFaceAndOversizeAreRefusedAndRestartThePlacement() {
    // The second corner is on another face, so it is refused with the message below.
    game.click(new class_243(0, 1, 3), NORTH);
    game.click(new class_243(3, 1, 2), class_2350.field_11039);
    assertEquals("Both corners must be on the same face", last());
    // Area 30 x 20 = 600, then one side of 65: both refused although each starts afresh.
    game.place(new class_243(-15, 0, 3), new class_243(15, 20, 3), NORTH);
    assertEquals("Screen too big (600 blocks, at most 500)", last());
    // A second refusal in a row, with the same limit of 500 in its message.
    game.place(new class_243(-30, 0, 3), new class_243(35, 1, 3), NORTH);
    assertEquals("Screen too big (65 blocks, at most 500)", last());
    // Neither refused attempt left an entity behind.
    assertEquals(0, screens());
    // 64 x 7 = 448 blocks with a side of 64 passes and creates the screen.
    game.place(new class_243(-32, 0, 3), new class_243(32, 7, 3), NORTH);
    assertEquals("Screen created (64.0 x 7.0)", last());
    assertEquals(1, screens());
  }

  @Test
  void aFirstCornerOnAnExistingScreenPasses() {
    // placeInFront leaves a screen on the wall, so a use at z = 2.99 lands on it.
    game.placeInFront();
    int messages = game.serverPlayer.messages.size();
    // The item's use is called directly on the server with a class_1838, bypassing game.click.
    class_1269 result = WebDisplaysMod.SCREEN_PLACER.method_7884(
        new class_1838(game.serverLevel, game.serverPlayer, new class_243(0, 1.5, 2.99), NORTH));
    // field_5811 and no new message, unlike the first-corner message a normal first click sends.
    assertEquals(class_1269.field_5811, result);
    assertEquals(messages, game.serverPlayer.messages.size());
  }

  private String last() {
    // Throws if no message was ever sent.
    return game.serverPlayer.messages.get(game.serverPlayer.messages.size() - 1);
  }
}

/*
 * Checks a ScreenEntity's state on both sides and on disk. A state set on the server copy is
 * compared with the client copy and with an entity rebuilt from save. The comparison goes through
 * toTag output, so every stored field counts. Bounding boxes are checked on both copies for three
 * facings, and fromTag and toTag are checked for defaults and for the optional owner.
 */
package dev.mitatix.webdisplays.fabric.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.TestGame;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreenStateTest {
  private final TestGame game = new TestGame();

  ScreenStateTest() throws Exception {}

  @AfterEach
  void leave() {
    game.disconnect();
  }

  @Test
  void stateReachesTheClientCopyAndSurvivesSaveAndLoad() {
    ScreenEntity screen = game.placeInFront();
    // Several fields are set away from their defaults, so a field lost in sync or in save shows up
    // as a difference in the tags.
    screen.setState(screen.state().withUrl("https://example.org").withMode(ScreenMode.IMAGE).withVolume(80).withKeepAlive(true));
    ScreenEntity client = game.client(screen);
    // Compared as tags and box strings rather than as objects, so the two sides only need to
    // serialize alike.
    assertEquals(ScreenEntity.toTag(screen.state()), ScreenEntity.toTag(client.state()));
    assertEquals(screen.getBoundingBox().toString(), client.getBoundingBox().toString());

    // Rebuilt from save into a new class_1937(false) rather than into the game's level.
    ScreenEntity loaded = (ScreenEntity) class_1297.load(screen.save(), new class_1937(false));
    assertEquals(ScreenEntity.toTag(screen.state()), ScreenEntity.toTag(loaded.state()));
    assertEquals(screen.getBoundingBox().toString(), loaded.getBoundingBox().toString());
  }

  @Test
  void hitboxIsAThinSlabAcrossTheFacingAxis() {
    // Each box is 0.1 thick across the facing axis and keeps the full extent on the other two
    // axes. For the two upright faces it reaches 0.06 below the plane and 0.04 above it
    // (2.94..3.04). For the face at y = 0 it is the other way round (-0.04..0.06).
    assertBox(game.place(new class_243(-1.5, 0, 3), new class_243(1.5, 2, 3), class_2350.field_11043),
        -1.5, 0, 2.94, 1.5, 2, 3.04);
    assertBox(game.place(new class_243(3, 0, -1), new class_243(3, 2, 2), class_2350.field_11039),
        2.94, 0, -1, 3.04, 2, 2);
    assertBox(game.place(new class_243(0, 0, 0), new class_243(2, 0, 4), class_2350.field_11036),
        0, -0.04, 0, 2, 0.06, 4);
  }

  private void assertBox(ScreenEntity screen, double... expected) {
    // The server copy and the client copy must agree, and a failure message shows which box
    // failed.
    for (class_238 box : new class_238[] {screen.getBoundingBox(), game.client(screen).getBoundingBox()}) {
      double[] actual = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
      for (int i = 0; i < 6; i++) {
        assertEquals(expected[i], actual[i], 1e-6, box.toString());
      }
    }
  }

  @Test
  void savedTagsFillInMissingValuesAndLeaveOutAMissingOwner() {
    // An empty tag falls back to a width of 1.0, WEB mode, a volume of 50 and no owner.
    ScreenState empty = ScreenEntity.fromTag(new class_2487());
    assertEquals(1.0f, empty.width());
    assertEquals(ScreenMode.WEB, empty.mode());
    assertEquals(50, empty.volume());
    assertNull(empty.owner());
    class_2487 image = new class_2487();
    // IsWeb set to false on its own is enough to choose IMAGE mode.
    image.method_10556("IsWeb", false);
    assertEquals(ScreenMode.IMAGE, ScreenEntity.fromTag(image).mode());
    // DEFAULT has no owner, so toTag writes no Owner key at all.
    assertFalse(ScreenEntity.toTag(ScreenState.DEFAULT).method_10545("Owner"));
  }
}

/*
 * Checks ScreenGeometry's two calculations without loading a game. intersect takes a ray start, a
 * direction, the screen center, its facing, its two extents and a reach, and returns u, v and the
 * hit distance, or null on a miss. The asserted numbers fit 2 and 1 being half the width and half
 * the height, so the quad spans x -2..2 and y -1..1 on the plane z = 3. displayedHalfSize takes a
 * ScreenState and an image size and returns the half extents the image is drawn at.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.class_2350;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

/** Crosshair hits on the quad and the aspect fit the renderer and the picking share. */
class ScreenGeometryTest {
  private static final class_243 CENTER = new class_243(0, 0, 3);
  /**
   * The ray direction for every hit below: +z, from the origin toward the face at z = 3.
   */
  private static final class_243 SOUTH = new class_243(0, 0, 1);

  @Test
  void rayHitsMapToTextureCoordinatesFromTheTopLeft() {
    // A north-facing screen seen from the north: the viewer's right is the world's -x.
    assertArrayEquals(new double[] {0.5, 0.5, 3}, ScreenGeometry.intersect(new class_243(0, 0, 0), SOUTH, CENTER, class_2350.field_11043, 2, 1, 24), 1e-9);
    // The ray from (-1, 1, 0) hits (-1, 1, 3). u = (2 - (-1)) / 4 = 0.75 because u grows toward
    // -x, v = (1 - 1) / 2 = 0 on the top edge, and the distance is 3.
    assertArrayEquals(new double[] {0.75, 0.0, 3}, ScreenGeometry.intersect(new class_243(-1, 1, 0), SOUTH, CENTER, class_2350.field_11043, 2, 1, 24), 1e-9);
  }

  @Test
  void missesFromBehindBesideOrBeyondReach() {
    // In order: a ray starting at z = 6 and going -z meets the face from behind; x = 2.5 lies past
    // the half width of 2; a reach of 2.9 stops short of the distance 3.
    assertNull(ScreenGeometry.intersect(new class_243(0, 0, 6), new class_243(0, 0, -1), CENTER, class_2350.field_11043, 2, 1, 24));
    assertNull(ScreenGeometry.intersect(new class_243(2.5, 0, 0), SOUTH, CENTER, class_2350.field_11043, 2, 1, 24));
    assertNull(ScreenGeometry.intersect(new class_243(0, 0, 0), SOUTH, CENTER, class_2350.field_11043, 2, 1, 2.9));
  }

  @Test
  void keptAspectLetterboxesOnlyWhenTheImageIsKnown() {
    ScreenState square = ScreenState.DEFAULT.withSize(10, 10).withKeepAspectRatio(true);
    // An 800 x 600 image is wider than the square screen, so the half width stays 5 and the half
    // height becomes 5 * 600 / 800 = 3.75.
    assertArrayEquals(new float[] {5, 3.75f}, ScreenGeometry.displayedHalfSize(square, 800, 600), 1e-5f);
    // A 300 x 600 image is narrower, so the half height stays 5 and the half width becomes 5 * 300
    // / 600 = 2.5.
    assertArrayEquals(new float[] {2.5f, 5}, ScreenGeometry.displayedHalfSize(square, 300, 600), 1e-5f);
    // A 0 x 0 image size counts as unknown, so the full 5 x 5 is kept even with the aspect ratio
    // kept.
    assertArrayEquals(new float[] {5, 5}, ScreenGeometry.displayedHalfSize(square, 0, 0), 1e-5f);
    assertArrayEquals(new float[] {5, 5}, ScreenGeometry.displayedHalfSize(square.withKeepAspectRatio(false), 800, 600), 1e-5f);
  }
}

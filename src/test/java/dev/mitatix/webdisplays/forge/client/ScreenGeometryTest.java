/*
 * Checks ScreenGeometry.intersect, which takes a ray origin and direction, the screen centre,
 * facing, half width, half height and reach, and returns u and v from 0 to 1 plus the distance, or
 * null on a miss. It also checks displayedHalfSize, which shrinks the half size to the image's
 * aspect when keep-aspect is on.
 */
package dev.mitatix.webdisplays.forge.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The ray-to-pixel math hover and clicks rest on, and the aspect fit of images. */
class ScreenGeometryTest {
  /**
   * The centre is three blocks from the ray origins at z 0, so straight hits report a distance of
   * 3.
   */
  private static final Vec3 CENTRE = new Vec3(0, 65, 3);

  @Test
  void aRayHitsOnlyTheFrontFaceWithinItsSizeAndReach() {
    // Looking south at a north-facing screen: the top-left corner is u 0, v 0.
    assertArrayEquals(new double[] {0.5, 0.5, 3}, ScreenGeometry.intersect(new Vec3(0, 65, 0), new Vec3(0, 0, 1),
        CENTRE, Direction.NORTH, 1.5f, 1f, 24), 1e-6);
    // With half width 1.5 and half height 1, offsets of +1.5 in x and +1 in y put the hit on the
    // top-left corner.
    assertArrayEquals(new double[] {0, 0, 3}, ScreenGeometry.intersect(new Vec3(1.5, 66, 0), new Vec3(0, 0, 1),
        CENTRE, Direction.NORTH, 1.5f, 1f, 24), 1e-6);
    // An up-facing screen seen from above: u along x, v grows towards the south (+z).
    assertArrayEquals(new double[] {0.75, 0.75, 2}, ScreenGeometry.intersect(new Vec3(1, 67, 3.5), new Vec3(0, -1, 0),
        CENTRE, Direction.UP, 2f, 1f, 24), 1e-6);
    // The misses are a ray from behind the face, a ray outside the half width, a ray beyond a
    // reach of 2 and a ray parallel to the face.
    assertNull(ScreenGeometry.intersect(new Vec3(0, 65, 6), new Vec3(0, 0, -1), CENTRE, Direction.NORTH, 1.5f, 1f, 24));
    assertNull(ScreenGeometry.intersect(new Vec3(2, 65, 0), new Vec3(0, 0, 1), CENTRE, Direction.NORTH, 1.5f, 1f, 24));
    assertNull(ScreenGeometry.intersect(new Vec3(0, 65, 0), new Vec3(0, 0, 1), CENTRE, Direction.NORTH, 1.5f, 1f, 2));
    assertNull(ScreenGeometry.intersect(new Vec3(0, 65, 0), new Vec3(1, 0, 0), CENTRE, Direction.NORTH, 1.5f, 1f, 24));
  }

  @Test
  void keepingTheAspectFitsTheImageInside() {
    ScreenState wide = ScreenState.DEFAULT.withSize(4, 2).withKeepAspectRatio(true);
    // A half size of 2 × 1 with 16:9 content is limited by height, so the half width is 1 × 1920 /
    // 1080 ≈ 1.7778.
    assertArrayEquals(new float[] {1.7778f, 1f}, ScreenGeometry.displayedHalfSize(wide, 1920, 1080), 1e-4f);
    // 400 × 100 is 4:1, wider than 2:1, so width is the limit and the half height is 2 / 4 = 0.5.
    assertArrayEquals(new float[] {2f, 0.5f}, ScreenGeometry.displayedHalfSize(wide, 400, 100), 1e-4f);
    // A zero image size keeps the full half size instead of dividing by zero.
    assertArrayEquals(new float[] {2f, 1f}, ScreenGeometry.displayedHalfSize(wide, 0, 0), 1e-4f);
    assertArrayEquals(new float[] {2f, 1f}, ScreenGeometry.displayedHalfSize(wide.withKeepAspectRatio(false), 1920, 1080), 1e-4f);
  }
}

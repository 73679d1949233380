/*
 * Checks ScreenGeometry's pure math with no game running. intersect casts a ray at a screen and
 * returns its hit as {u, v, distance} or null, and displayedHalfSize gives the half width and
 * height an image covers on a screen. A 2 x 1 face and a 4 x 2 state keep the expected values easy
 * to work out by hand.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The ray-quad math behind hover pixels, and the letterbox behind image aspect fit. */
class ScreenGeometryTest {
    private static final Vec3 CENTRE = new Vec3(0, 65, 3);

    @Test
    void aRayHitsTheFrontFaceOnlyWithinReach() {
        // A north-facing screen seen from the north: its right (+u) edge is at -x.
        double[] hit = ScreenGeometry.intersect(new Vec3(-0.5, 65.25, 0), new Vec3(0, 0, 1),
                CENTRE, Direction.NORTH, 1, 0.5F, 24);
        // With half width 1 and half height 0.5, x -0.5 gives u = (1 - (-0.5)) / 2 = 0.75, and y
        // 65.25 gives v = (65.5 - 65.25) / 1 = 0.25, measured from the top; the ray from z 0
        // travels 3.
        assertArrayEquals(new double[] {0.75, 0.25, 3}, hit, 1e-6);
        // A ray from behind reaches only the back face and gets null; from z -30 the hit would be
        // 33 away, beyond reach 24; at x 2 the ray misses the 2-wide face.
        assertNull(ScreenGeometry.intersect(new Vec3(0, 65, 6), new Vec3(0, 0, -1), CENTRE, Direction.NORTH, 1, 0.5F, 24));
        assertNull(ScreenGeometry.intersect(new Vec3(0, 65, -30), new Vec3(0, 0, 1), CENTRE, Direction.NORTH, 1, 0.5F, 24));
        assertNull(ScreenGeometry.intersect(new Vec3(2, 65, 0), new Vec3(0, 0, 1), CENTRE, Direction.NORTH, 1, 0.5F, 24));
    }

    @Test
    void keptAspectLetterboxesTheImage() {
        ScreenState screen = ScreenState.DEFAULT.withSize(4, 2).withKeepAspectRatio(true);
        // A 4:1 image on a 4 x 2 screen keeps the full width 4 and is 1 high, giving half sizes 2
        // and 0.5; a 1:2 image keeps the height 2 and is 1 wide.
        assertArrayEquals(new float[] {2, 0.5F}, ScreenGeometry.displayedHalfSize(screen, 400, 100));
        assertArrayEquals(new float[] {0.5F, 1}, ScreenGeometry.displayedHalfSize(screen, 100, 200));
        // Without kept aspect, or with a 0 x 0 image, the screen's full half size of 2 by 1 is
        // returned.
        assertArrayEquals(new float[] {2, 1}, ScreenGeometry.displayedHalfSize(screen.withKeepAspectRatio(false), 100, 200));
        assertArrayEquals(new float[] {2, 1}, ScreenGeometry.displayedHalfSize(screen, 0, 0));
    }
}

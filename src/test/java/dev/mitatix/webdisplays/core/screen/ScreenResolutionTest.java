/*
 * Checks how ScreenResolution turns a screen's size in blocks into a pixel view, and how hit
 * coordinates map onto that view.
 */
package dev.mitatix.webdisplays.core.screen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScreenResolutionTest {

    @Test
    void longSideGetsViewPixelsAndScaleGrowsWithSize() {
        ScreenResolution r = ScreenResolution.of(ScreenState.DEFAULT.withSize(4F, 2F));
        assertEquals("1280x640@1.0", r.toString());
        // The long side always gets the view pixels and the other follows the aspect: 2 x 4 at
        // 1280 gives 640 x 1280, 24 x 1 gives 1280/24, about 53, and the scale after @ rises with
        // the long side.
        assertEquals("640x1280@1.0", ScreenResolution.compute(2F, 4F, 1280).toString());
        assertEquals("1280x53@1.25", ScreenResolution.compute(24F, 1F, 1280).toString());
        assertEquals("1280x1280@1.5", ScreenResolution.compute(30F, 30F, 1280).toString());
        // Non-positive sizes fall back to a square view of the given pixels.
        assertEquals("800x800@1.0", ScreenResolution.compute(0F, -2F, 800).toString());
        assertEquals(ScreenResolution.compute(4F, 2F, 1280), r);
    }

    @Test
    void toPixelMapsUvInsideTheView() {
        ScreenResolution r = ScreenResolution.compute(4F, 2F, 1280);
        assertArrayEquals(new int[] {0, 0}, r.toPixel(0, 0));
        assertArrayEquals(new int[] {640, 320}, r.toPixel(0.5, 0.5));
        // Coordinates from 0 to 1 inclusive map into the view, with 1 landing on the last pixel,
        // 1279 or 639; anything outside, or NaN, gives null.
        assertArrayEquals(new int[] {1279, 639}, r.toPixel(1, 1));
        assertNull(r.toPixel(-0.01, 0.5));
        assertNull(r.toPixel(0.5, 1.01));
        assertNull(r.toPixel(Double.NaN, 0));
    }
}

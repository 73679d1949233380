/*
 * Checks that ScreenState clamps whatever it is given, including null fields, out-of-range sides
 * and volume, untrimmed or overlong URLs and sizes over MAX_AREA. It also checks that an image URL
 * switches the effective mode.
 */
package dev.mitatix.webdisplays.core.screen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ScreenStateTest {

    private static ScreenState sized(float w, float h) {
        return ScreenState.DEFAULT.withSize(w, h);
    }

    @Test
    void constructorClampsEveryField() {
        // Every argument here is null, NaN or out of range; the asserts below give the value each
        // one is clamped to, and withVolume clamps the same way.
        ScreenState s = new ScreenState(null, Float.NaN, 100F, null, null, false, 150, null, false);
        assertEquals("", s.url());
        assertEquals(ScreenState.MIN_SIDE, s.width());
        assertEquals(ScreenState.MAX_SIDE, s.height());
        assertEquals(ScreenFacing.NORTH, s.facing());
        assertEquals(ScreenMode.WEB, s.mode());
        assertEquals(100, s.volume());
        assertEquals(0, s.withVolume(-5).volume());

        // withUrl trims whitespace, newlines included, and cuts long URLs to MAX_URL_LENGTH.
        assertEquals("https://a.b/", s.withUrl("  https://a.b/ \n").url());
        assertEquals(ScreenState.MAX_URL_LENGTH, s.withUrl("x".repeat(3000)).url().length());
    }

    @Test
    void areaCapKeepsAspectRatio() {
        // Both sides are scaled by one factor until the area fits MAX_AREA: 100 x 100 becomes
        // about 22.36 x 22.36 and 40 x 20 keeps its 2:1 ratio, while 4 x 2 is under the cap and
        // stays as given.
        ScreenState square = sized(100F, 100F);
        assertEquals(22.36F, square.width(), 0.01F);
        assertEquals(square.width(), square.height());

        ScreenState wide = sized(40F, 20F);
        assertEquals(ScreenState.MAX_AREA, wide.width() * wide.height(), 0.5F);
        assertEquals(2F, wide.width() / wide.height(), 0.001F);

        ScreenState small = sized(4F, 2F);
        assertEquals(4F, small.width());
        assertEquals(2F, small.height());
    }

    @Test
    void imageUrlsRenderAsImages() {
        ScreenState web = ScreenState.DEFAULT.withUrl("https://example.com/index.html");
        assertEquals(ScreenMode.WEB, web.effectiveMode());
        // In WEB mode an image URL alone is enough to render as IMAGE; an explicit IMAGE mode
        // holds whatever the URL.
        assertEquals(ScreenMode.IMAGE, web.withUrl("https://example.com/cat.png").effectiveMode());
        assertEquals(ScreenMode.IMAGE, web.withMode(ScreenMode.IMAGE).effectiveMode());
    }
}

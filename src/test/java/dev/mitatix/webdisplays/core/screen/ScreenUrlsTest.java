/*
 * Pins how ScreenUrls reads URLs: what counts as a scheme, how bare addresses get https, and which
 * URLs count as images.
 */
package dev.mitatix.webdisplays.core.screen;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenUrlsTest {

    @Test
    void schemeIsOnlyAReadScheme() {
        assertEquals("https", ScreenUrls.scheme(" HTTPS://example.com"));
        assertEquals("javascript", ScreenUrls.scheme("javascript:alert(1)"));
        // No scheme is read when digits follow the colon as a port, when a slash comes before the
        // colon, or when the name starts with a digit; a real scheme comes back trimmed and
        // lowercased.
        assertNull(ScreenUrls.scheme("localhost:8080/page"));
        assertNull(ScreenUrls.scheme("example.com/a:b"));
        assertNull(ScreenUrls.scheme("1http://x"));
    }

    @Test
    void normalizeAddsHttpsAndBlanks() {
        assertEquals("https://example.com", ScreenUrls.normalize(" example.com "));
        assertEquals("https://localhost:8080", ScreenUrls.normalize("localhost:8080"));
        assertEquals("http://a.test/", ScreenUrls.normalize("http://a.test/"));
        assertEquals(ScreenUrls.BLANK, ScreenUrls.normalize(null));
        assertEquals(ScreenUrls.BLANK, ScreenUrls.normalize("  "));
    }

    @Test
    void imagesAreHttpPathsWithAnImageExtension() {
        // Case, query and fragment are ignored and a bare host counts as http; the extension must
        // end the path, and non-http schemes never count.
        assertTrue(ScreenUrls.looksLikeImage("https://a.test/cat.GIF?size=2#top"));
        assertTrue(ScreenUrls.looksLikeImage("a.test/pic.webp"));
        assertFalse(ScreenUrls.looksLikeImage("https://a.test/page?file=cat.png"));
        assertFalse(ScreenUrls.looksLikeImage("file:///tmp/cat.png"));
        assertFalse(ScreenUrls.looksLikeImage(""));
    }
}

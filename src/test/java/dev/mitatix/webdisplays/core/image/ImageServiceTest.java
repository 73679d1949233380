/*
 * Drives ImageService with an in-memory loader, an inline executor and a clock moved by hand, so
 * every acquire has finished loading before it returns. A URL is fetched and cached once. A
 * failure is not retried until the retry delay has passed. When the cache is full, the least
 * recently used image that no handle holds is evicted.
 */
package dev.mitatix.webdisplays.core.image;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ImageServiceTest {

    /**
     * The loader serves from this map; a missing key acts as a failed download.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Every URL passed to the loader, in order, so real fetches can be counted.
     */
    private final List<String> fetched = new ArrayList<>();
    /**
     * Milliseconds the service reads through now::get; only the test code moves it.
     */
    private final AtomicLong now = new AtomicLong(1_000);

    /** Synchronous executor, 16x16 images (1024 bytes each), a 2500 byte cache, 5 s retry. */
    private ImageService service() {
        return new ImageService(url -> {
            fetched.add(url);
            byte[] b = files.get(url);
            if (b == null) {
                // This message, such as "404 b", is what a failed handle later reports as its
                // error.
                throw new IOException("404 " + url);
            }
            return b;
        }, Runnable::run, new ImageLimits(1024, 300, 1 << 26, 1 << 24, 2500, 5000), now::get);
    }

    private void put(String url) throws IOException {
        files.put(url, ImageDecoderTest.png(ImageDecoderTest.solid(16, 16, 0x445566)));
    }

    @Test
    void acquireLoadsOnceAndSharesTheEntry() throws IOException {
        put("a");
        ImageService s = service();
        ImageService.Handle h = s.acquire("a");
        assertEquals(ImageService.Status.READY, h.status());
        assertEquals(16, h.image().width());
        s.acquire("a").release();
        assertEquals(List.of("a"), fetched);
        // One 16x16 image at 4 bytes a pixel is 1024 bytes.
        assertEquals(1024, s.cachedBytes());
    }

    @Test
    void failureWaitsForTheRetryDelay() throws IOException {
        ImageService s = service();
        ImageService.Handle h = s.acquire("b");
        assertEquals(ImageService.Status.FAILED, h.status());
        assertEquals("404 b", h.error());
        assertNull(h.image());

        put("b");
        // The failure happened at 1000 ms. At 5999 the 5000 ms delay has not passed and nothing is
        // fetched; at 6000 the loader runs again.
        now.addAndGet(4_999);
        assertEquals(ImageService.Status.FAILED, s.acquire("b").status());
        now.addAndGet(1);
        assertEquals(ImageService.Status.READY, s.acquire("b").status());
        assertEquals(List.of("b", "b"), fetched);
    }

    @Test
    void leastRecentlyUsedUnheldImageIsEvicted() throws IOException {
        for (String url : List.of("a", "b", "c", "e")) {
            put(url);
        }
        ImageService s = service();
        List<String> evicted = new ArrayList<>();
        s.setEvictionListener((url, image) -> evicted.add(url));
        // The 2500-byte cache holds two 1024-byte images. Loading c would make 3072, so one unheld
        // image must go.
        s.acquire("a").release();
        s.acquire("b").release();
        s.acquire("a").release();
        s.acquire("c").release();
        assertEquals(List.of("b"), evicted); // a was used after b

        ImageService.Handle a = s.acquire("a");
        ImageService.Handle again = s.acquire("a");
        again.release();
        again.release(); // a handle counts once
        s.acquire("c");
        s.acquire("e").release(); // a and c are held: only e can go
        assertEquals(List.of("b", "e"), evicted);
        assertEquals(ImageService.Status.READY, a.status());
        // Only the held a and c remain: 2 * 1024 = 2048.
        assertEquals(2048, s.cachedBytes());

        // clear also evicts held images, and a handle that is still held then reports FAILED.
        s.clear();
        assertEquals(List.of("b", "e", "a", "c"), evicted);
        assertEquals(ImageService.Status.FAILED, a.status());
    }
}

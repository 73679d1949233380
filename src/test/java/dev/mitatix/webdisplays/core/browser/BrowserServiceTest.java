/*
 * Exercises BrowserService, ScreenBrowserManager and ScreenBrowser against one Chromium started
 * once for the class. The tests run in a fixed order because the last one shuts Chromium down for
 * the whole process. Asynchronous CEF state is polled through await. The tests cover the
 * accept-language preference and a repeated start, the manager's create, navigate, resize, replace
 * and unload cycle under a one-browser budget, the frame upload sequence, and shutdown closing
 * everything.
 */
package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.browser.CefRequestContext;
import dev.mitatix.webdisplays.core.lifecycle.LifecycleConfig;
import dev.mitatix.webdisplays.core.lifecycle.LifecyclePolicy;
import dev.mitatix.webdisplays.core.lifecycle.ScreenSnapshot;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Chromium starts once per process, so every browser test shares one service and ends with its shutdown. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrowserServiceTest {

    /**
     * The directory is static so the natives and profile paths stay valid for the single service
     * across all tests.
     */
    @TempDir
    static Path dir;
    static final BrowserService SERVICE = new BrowserService();

    @BeforeAll
    static void start() {
        BrowserConfig cfg = BrowserConfig.builder(dir.resolve("natives").toFile(), dir.resolve("profile").toFile()).build();
        // problem() is passed as the assertion message, so a failed start reports the service's
        // reason.
        assertEquals(BrowserService.State.READY, SERVICE.start(cfg), SERVICE.problem());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds. The final check after the
        // loop lets a success on the last round pass.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean(), "timeout");
    }

    @Test
    @Order(1)
    void startsOnceAndAppliesThePageLanguage() throws Exception {
        assertTrue(dir.resolve("profile").toFile().isDirectory());
        SERVICE.setLanguages("fr-FR,fr,en");
        await(() -> "fr-FR,fr,en".equals(CefRequestContext.getGlobalContext().getPreference("intl.accept_languages")));
        // A second start is no new attempt.
        assertEquals(BrowserService.State.READY, SERVICE.start(null));
    }

    static ScreenBrowserManager.ScreenView view(long id, boolean lookedAt, String url, ScreenResolution r) {
        // All views share volume 0.5 and the same snapshot values except id and lookedAt.
        return new ScreenBrowserManager.ScreenView(new ScreenSnapshot(id, 6, true, lookedAt, false, false), url, r, 0.5);
    }

    @Test
    @Order(2)
    void managerFollowsTheDecisions() throws Exception {
        ScreenResolution small = ScreenResolution.compute(2, 1, 64);
        // A budget of one live browser is what forces screen 1 out later when screen 2 is looked
        // at.
        ScreenBrowserManager m = ScreenBrowserManager.forService(new LifecyclePolicy(LifecycleConfig.builder()
                .maxLiveBrowsers(1).maxCreationsPerEvaluation(5).build()), SERVICE);

        m.update(List.of(view(1, false, "https://a.test/", small)), 0);
        ScreenBrowser one = m.getScreenBrowser(1);
        await(() -> "https://a.test/".equals(one.currentUrl()));
        // VISIBLE: 30 fps; volume 0.5 x (1 - 6 / 30) = 0.4.
        assertEquals(30, one.cefBrowser().getWindowlessFrameRate());
        // The first script recorded is the volume script sent by the first apply.
        assertTrue(one.cefBrowser().getScripts().get(0).contains("m.volume=0.4;"));

        // Same id with a new URL and resolution: the browser is kept, navigated and resized, and
        // the looked-at screen gets 60 fps.
        m.update(List.of(view(1, true, "https://b.test/", ScreenResolution.compute(1, 1, 16))), 100);
        assertSame(one, m.getScreenBrowser(1));
        await(() -> "https://b.test/".equals(one.currentUrl()));
        assertEquals(60, one.cefBrowser().getWindowlessFrameRate());

        // A crashed browser is replaced.
        one.onRenderProcessTerminated("TS_PROCESS_CRASHED");
        m.update(List.of(view(1, false, "https://b.test/", small)), 200);
        ScreenBrowser again = m.getScreenBrowser(1);
        assertNotSame(one, again);
        assertTrue(one.cefBrowser().isClosed());

        // Over the budget the looked-at screen wins and the other one is unloaded.
        m.update(List.of(view(1, false, "https://b.test/", small), view(2, true, "https://c.test/", small)), 300);
        // With a budget of one, screen 1 loses its browser to the looked-at screen 2.
        assertNull(m.getScreenBrowser(1));
        assertTrue(again.cefBrowser().isClosed());
        ScreenBrowser two = m.getScreenBrowser(2);

        // A screen that left loses its browser.
        m.update(List.of(), 400);
        assertNull(m.getScreenBrowser(2));
        assertTrue(two.cefBrowser().isClosed());

        m.update(List.of(view(3, false, "https://d.test/", small)), 500);
        m.closeAll();
        assertNull(m.getScreenBrowser(3));
        // An empty service registry shows that close also unregisters each browser from the
        // service.
        assertTrue(SERVICE.browsers().isEmpty());
    }

    /**
     * Records each upload as "capacity WxH x,y wxh full", so the sequence can be compared as
     * strings.
     */
    static final class RecordingSink implements FrameSink {
        final List<String> calls = new ArrayList<>();

        @Override
        public void upload(ByteBuffer pixels, int frameWidth, int frameHeight, int dirtyX, int dirtyY,
                           int dirtyWidth, int dirtyHeight, boolean fullFrame) {
            calls.add(pixels.capacity() + " " + frameWidth + "x" + frameHeight + " " + dirtyX + "," + dirtyY + " "
                    + dirtyWidth + "x" + dirtyHeight + " " + fullFrame);
        }
    }

    @Test
    @Order(3)
    void uploadHandsTheFrameInTheSinkOrder() throws Exception {
        // This resolution yields a 128x64 frame, which is 128 * 64 * 4 = 32768 bytes.
        ScreenBrowser b = SERVICE.createBrowser(9, "https://e.test/", ScreenResolution.compute(2, 1, 128));
        RecordingSink sink = new RecordingSink();
        // upload runs inside the poll until CEF's first paint has produced a frame.
        await(() -> {
            b.upload(sink);
            return !sink.calls.isEmpty();
        });
        // The first upload after allocation sends the whole frame with fullFrame true.
        assertEquals("32768 128x64 0,0 128x64 true", sink.calls.get(0));
        b.upload(sink);
        // Nothing changed since, so the second upload sends nothing.
        assertEquals(1, sink.calls.size());

        // paint is called directly with a zeroed buffer of the same size, so there is no
        // reallocation and only the 7x2 rectangle at 3,5 is sent.
        b.paint(new Rectangle[] { new Rectangle(3, 5, 7, 2) }, ByteBuffer.allocate(32768), 128, 64);
        b.upload(sink);
        assertEquals("32768 128x64 3,5 7x2 false", sink.calls.get(1));
        b.close();
    }

    @Test
    @Order(4)
    void shutdownClosesBrowsersAndStopsChromium() {
        ScreenBrowser b = SERVICE.createBrowser(10, "https://f.test/", ScreenResolution.compute(1, 1, 16));
        // The browser is left open on purpose, so shutdown must close it itself.
        SERVICE.shutdown();
        assertEquals(BrowserService.State.SHUT_DOWN, SERVICE.state());
        assertTrue(b.cefBrowser().isClosed());
        assertTrue(SERVICE.browsers().isEmpty());
        // CEF is terminated for the whole process, which is why this test carries the last order.
        assertEquals(CefApp.CefAppState.TERMINATED, CefApp.getState());
    }
}

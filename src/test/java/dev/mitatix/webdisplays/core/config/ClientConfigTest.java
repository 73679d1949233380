/*
 * Checks ClientConfig: defaults for a missing file, per-key fallback and clamping of file values,
 * clamping in setters, saving and reloading, and the conversion to a LifecycleConfig. It also
 * checks ChromiumConsent parsing. Each test gets a fresh temporary directory.
 */
package dev.mitatix.webdisplays.core.config;

import dev.mitatix.webdisplays.core.lifecycle.LifecycleConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

class ClientConfigTest {

    @TempDir
    File dir;

    @Test
    void missingFileGivesDefaults() {
        // A missing file yields the defaults rather than an error.
        ClientConfig c = ClientConfig.load(new File(dir, ClientConfig.FILE_NAME));
        assertSame(ChromiumConsent.ASK, c.consent());
        assertEquals(4, c.maxBrowsers());
        assertEquals(32, c.viewDistance());
        assertEquals(30, c.frameRate());
        assertEquals(30, c.audioDistance());
        assertEquals(0, c.devToolsPort());
    }

    @Test
    void loadClampsAndFallsBackPerKey() throws IOException {
        File f = new File(dir, ClientConfig.FILE_NAME);
        Files.write(f.toPath(), String.join("\n",
                "chromium= Accepted ",
                "browsers.max=99",
                "browsers.distance=2",
                "browsers.fps=abc",
                "audio.distance=1000",
                "adblock=non",
                "devtools.port=70000").getBytes(StandardCharsets.UTF_8));
        ClientConfig c = ClientConfig.load(f);
        assertSame(ChromiumConsent.ACCEPTED, c.consent());
        assertEquals(ClientConfig.MAX_BROWSERS, c.maxBrowsers());
        assertEquals(ClientConfig.MIN_DISTANCE, c.viewDistance());
        assertEquals(30, c.frameRate());
        assertEquals(ClientConfig.MAX_AUDIO_DISTANCE, c.audioDistance());
        assertFalse(c.adBlock());
        assertEquals(65535, c.devToolsPort());
    }

    @Test
    void settersClamp() {
        // No file with this name exists, so the test starts from the defaults.
        ClientConfig c = ClientConfig.load(new File(dir, "none"));
        c.setMaxBrowsers(0);
        c.setViewDistance(500);
        c.setFrameRate(1);
        c.setAudioDistance(-3);
        // A null consent is stored as ASK.
        c.setConsent(null);
        assertEquals(ClientConfig.MIN_BROWSERS, c.maxBrowsers());
        assertEquals(ClientConfig.MAX_DISTANCE, c.viewDistance());
        assertEquals(ClientConfig.MIN_FPS, c.frameRate());
        assertEquals(ClientConfig.MIN_AUDIO_DISTANCE, c.audioDistance());
        assertSame(ChromiumConsent.ASK, c.consent());
    }

    @Test
    void saveAndReloadKeepsEverySetting() throws IOException {
        // The "config" parent directory does not exist yet, so save has to create it.
        File f = new File(new File(dir, "config"), ClientConfig.FILE_NAME);
        ClientConfig c = ClientConfig.load(f);
        c.setConsent(ChromiumConsent.REFUSED);
        c.setMaxBrowsers(7);
        c.setViewDistance(64);
        c.setFrameRate(15);
        c.setAudioDistance(12);
        c.setAdBlock(false);
        c.save(f);
        c.setFrameRate(20);
        // The second save must overwrite the first, which the reload of frame rate 20 confirms.
        c.save(f); // replaces the existing file

        ClientConfig r = ClientConfig.load(f);
        assertSame(ChromiumConsent.REFUSED, r.consent());
        assertEquals(7, r.maxBrowsers());
        assertEquals(64, r.viewDistance());
        assertEquals(20, r.frameRate());
        assertEquals(12, r.audioDistance());
        assertFalse(r.adBlock());
        // The save leaves no temporary ".tmp" file beside the config file.
        assertFalse(new File(f.getParentFile(), f.getName() + ".tmp").exists());

        LifecycleConfig l = r.lifecycle();
        assertEquals(7, l.maxLiveBrowsers);
        assertEquals(64, l.visibleDistance);
        // With a view distance of 64, the unload distance comes out at 96.
        assertEquals(96, l.unloadDistance);
    }

    @Test
    void consentParsing() {
        assertSame(ChromiumConsent.ACCEPTED, ChromiumConsent.parse(" ACCEPTED"));
        assertSame(ChromiumConsent.REFUSED, ChromiumConsent.parse("refused"));
        assertSame(ChromiumConsent.ASK, ChromiumConsent.parse("ask"));
        // An unknown word, like empty or null input, falls back to ASK.
        assertSame(ChromiumConsent.ASK, ChromiumConsent.parse("yes"));
        assertSame(ChromiumConsent.ASK, ChromiumConsent.parse(""));
        assertSame(ChromiumConsent.ASK, ChromiumConsent.parse(null));
    }
}

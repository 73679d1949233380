/*
 * Drives the settings screen that the mod list opens, through the IConfigScreenFactory the mod
 * registers, as a player would. It then checks the saved properties file and the live client
 * state. The first test needs the browser service ready and a placed screen that has a URL and a
 * browser. It moves two sliders and expects the file, ClientSettings and the browser to change.
 * The second test checks that closing with no change writes nothing. Both tests work through
 * TestGame's shared client, its click and press helpers and its game directory.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

/** The settings screen from the mods list saves moved sliders and applies them to the live browsers. */
class SettingsTest {
    /**
     * Builds the screen the same way the mod list does and shows it. orElseThrow fails the test at
     * once if the mod registers no factory.
     */
    private static Screen openSettings(Screen parent) {
        Screen settings = TestGame.mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(TestGame.mod, parent);
        TestGame.mc.setScreen(settings);
        return settings;
    }

    @Test
    void movedSlidersAreSavedAndReopenTheBrowsers() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        // Waits until the browser exists, so the later null check proves the settings change
        // closed it, not that it never opened.
        assertTrue(TestGame.tickUntil(() -> ClientScreens.browserFor(screen.getId()) != null));

        Screen parent = new TitleScreen();
        openSettings(parent);
        assertTrue(TestGame.shown().contains("Max browsers: 4"), TestGame.shown());
        // Clicks near the right end of one slider and at the left end of the other. The assertions
        // below expect 16 browsers and 5 frames per second from these positions.
        TestGame.click(TestGame.widget("Max browsers"), 0.99);
        TestGame.click(TestGame.widget("Frame rate"), 0.0);
        TestGame.press("Done");
        // Done returns to whatever screen the settings were opened from.
        assertSame(parent, TestGame.mc.screen);
        Path file = TestGame.gameDir.resolve("config/webdisplayimproved-client.properties");
        String saved = Files.readString(file);
        assertTrue(saved.contains("browsers.max=16") && saved.contains("browsers.fps=5"), saved);
        assertEquals(16, ClientSettings.get().maxBrowsers());
        // Right after saving, the browser is gone. The wait that follows shows it opens again
        // under the new settings.
        assertNull(ClientScreens.browserFor(screen.getId()));
        assertTrue(TestGame.tickUntil(() -> ClientScreens.browserFor(screen.getId()) != null));
    }

    @Test
    void closingWithNoSliderMovedSavesNothing() throws Exception {
        TestGame.load();
        Path file = TestGame.gameDir.resolve("config/webdisplayimproved-client.properties");
        openSettings(null);
        // The file is deleted after the screen opens, so any write on Done would bring it back.
        // Its absence therefore proves nothing was saved.
        Files.delete(file);
        TestGame.press("Done");
        assertFalse(Files.exists(file));
    }
}

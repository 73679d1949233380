/*
 * Checks teardown on the NeoForge client. A web screen is loaded until its page draws and one
 * texture exists; disconnect must then free that texture and the browsers and show the title
 * screen, and stopping the game must leave the Chromium service not ready.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.Test;

/** Leaving the world releases screens, browsers and textures; shutting the game down stops Chromium. */
class DisconnectTest {
    @Test
    void logoutReleasesEverythingAndShutdownStopsChromium() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
        // Exactly one texture, the page's, is registered before leaving, so the count drops to
        // zero only if it is released.
        assertEquals(1, TestGame.mc.getTextureManager().size());

        TestGame.mc.disconnect();
        assertEquals(0, TestGame.mc.getTextureManager().size());
        assertTrue(NativeBootstrap.SERVICE.browsers().isEmpty());
        assertInstanceOf(TitleScreen.class, TestGame.mc.screen);
        // Stopping the game comes last, after the world is gone, and must leave the service not
        // ready.
        TestGame.mc.stop();
        assertFalse(NativeBootstrap.SERVICE.isReady());
    }
}

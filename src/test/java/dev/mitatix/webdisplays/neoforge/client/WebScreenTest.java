/*
 * Checks the client side of a web screen from end to end. Once the browser service is ready and a
 * nearby screen gets a URL, a browser opens and its frames land in a texture named after the
 * entity id. A quad drawn with that texture then appears. The first test also checks that the
 * service's language list follows the game's language option. The second checks that distance
 * decides whether a screen gets a browser at all.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** A web screen in view gets a browser whose frames are uploaded to its texture and drawn on it. */
class WebScreenTest {
    @Test
    void aWebScreenShowsItsPageAndFollowsTheGameLanguage() throws Exception {
        TestGame.join(0);
        // The service status text is the failure message, so a service that never gets ready says
        // why.
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady), NativeBootstrap.status().getString());
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));

        MultiBufferSource.BufferSource.Drawn quad = TestGame.drawn("text");
        ResourceLocation texture = quad.type().texture();
        assertEquals(TestGame.id("screen/" + screen.getId()), texture);
        // The assertions treat the first two entries as the texture's size, 1280 by 720, and the
        // third as the pixel sampled at 640,360. That pixel must be opaque white, a
        // non-transparent plain page.
        int[] t = TestGame.texture(texture, 640, 360);
        assertEquals(1280, t[0]);
        assertEquals(720, t[1]);
        assertEquals(0xFFFFFFFF, t[2]);
        assertEquals("https://example.org/", ClientScreens.browserFor(screen.getId()).currentUrl());

        // Only the option field changes. One tick later the service's languages start with fr-FR,
        // the game code fr_fr written as a language tag.
        TestGame.mc.options.languageCode = "fr_fr";
        TestGame.tick(1);
        assertTrue(NativeBootstrap.SERVICE.languages().startsWith("fr-FR"), NativeBootstrap.SERVICE.languages());
    }

    @Test
    void aScreenFarAwayGetsNoBrowser() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        // The player is moved 200 blocks from the screen. Twenty ticks give a browser time to open
        // if distance did not stop it.
        TestGame.mc.player.setPos(0, 64, -200);
        TestGame.tick(20);
        assertNull(ClientScreens.browserFor(screen.getId()));

        // Back beside the screen, the browser opens and the screen is drawn again.
        TestGame.mc.player.setPos(0, 64, 0);
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
        assertNotNull(ClientScreens.browserFor(screen.getId()));
    }
}

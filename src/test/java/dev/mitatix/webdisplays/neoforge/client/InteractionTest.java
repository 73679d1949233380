/*
 * Drives input into a page shown on a placed screen and reads back the event log of its page
 * object. One test covers hover, attack-clicks and the interaction screen's full input, one covers
 * the side mouse buttons for history, and one checks that only hover arrives from beyond click
 * reach. Each test joins a fresh world, waits for the Chromium service and for the page to draw,
 * and compares only the events logged after a saved index.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Hover moves the page's mouse, attack-click clicks it, and R opens the interaction screen for full input. */
class InteractionTest {
    /**
     * Returns the events logged from index from onward, so earlier loading and hover events do not
     * disturb the counts.
     */
    private static List<String> since(CefBrowser page, int from) {
        List<String> events = page.getEvents();
        return events.subList(from, events.size());
    }

    @Test
    void theMouseAndKeysReachThePage() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
        CefBrowser page = TestGame.page(ClientScreens.browserFor(screen.getId()));

        TestGame.mc.player.lookAt(TestGame.clientCopy(screen).position());
        TestGame.hold(null);
        int from = page.getEvents().size();
        // One tick lets the hover register, so a move is logged before the attack's down and up,
        // all at the page position matching 6xx,3xx.
        TestGame.tick(1);
        TestGame.mc.attack(TestGame.clientCopy(screen));
        List<String> events = since(page, from);
        assertTrue(events.get(0).matches("move 6\\d\\d,3\\d\\d mods=0"), events.toString());
        assertTrue(events.get(1).matches("down 6\\d\\d,3\\d\\d mods=16 button=0 count=1"), events.toString());
        assertTrue(events.get(2).startsWith("up "), events.toString());

        // R is picked up within the next two ticks and opens the interaction screen for the
        // looked-at screen.
        KeyMapping.click(GLFW.GLFW_KEY_R);
        TestGame.tick(2);
        Screen interaction = TestGame.mc.screen;
        assertInstanceOf(InteractionScreen.class, interaction);
        // 427, 240 is the centre of the 854 x 480 window, so the clicks land at the same 6xx,3xx
        // page position as the hover.
        TestGame.mc.mouseHandler.setPos(427, 240);
        from = page.getEvents().size();
        interaction.mouseClicked(427, 240, 0);
        interaction.mouseReleased(427, 240, 0);
        interaction.keyPressed(GLFW.GLFW_KEY_A, 30, 0);
        interaction.charTyped('a', 0);
        interaction.keyReleased(GLFW.GLFW_KEY_A, 30, 0);
        interaction.mouseScrolled(427, 240, 0, 1);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        interaction.mouseScrolled(427, 240, 0, -1);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Escape closes the interaction screen, which sends the page a mouse leave and a loss of
        // focus.
        interaction.keyPressed(GLFW.GLFW_KEY_ESCAPE, 1, 0);
        events = since(page, from);
        // The nine events come in order: down, up, key press, char, key release, vertical scroll,
        // horizontal scroll, leave and focus false; only some are checked in detail.
        assertEquals(9, events.size(), events.toString());
        assertTrue(events.get(0).matches("down 6\\d\\d,3\\d\\d mods=16 button=0 count=1"), events.toString());
        assertTrue(events.get(2).startsWith("key 0 vk=65"), events.toString());
        assertTrue(events.get(3).endsWith("char=97/97"), events.toString());
        // One scroll step becomes 120, so amount 1 gives delta 0,120; with shift held, the -1 step
        // moves to the x axis as -120,0.
        assertTrue(events.get(5).endsWith("delta=0,120"), events.toString());
        assertTrue(events.get(6).endsWith("delta=-120,0"), events.toString());
        assertTrue(events.get(7).startsWith("leave "), events.toString());
        assertEquals("focus false", events.get(8));
        assertNull(TestGame.mc.screen);
    }

    @Test
    void sideButtonsNavigateBackAndForward() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/one"));
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
        screen.setState(screen.state().withUrl("https://example.org/two"));
        // The test waits for the second URL before navigating, so back has an entry to return to.
        assertTrue(TestGame.tickUntil(() -> "https://example.org/two".equals(ClientScreens.browserFor(screen.getId()).currentUrl())));

        TestGame.mc.setScreen(new InteractionScreen(TestGame.clientCopy(screen)));
        TestGame.tick(1);
        TestGame.mc.mouseHandler.setPos(427, 240);
        // Buttons 3 and 4 are GLFW's fourth and fifth mouse buttons: 3 goes back to /one and 4
        // forward to /two, each checked once the browser reports the URL.
        TestGame.mc.screen.mouseClicked(427, 240, 3);
        assertTrue(TestGame.tickUntil(() -> "https://example.org/one".equals(ClientScreens.browserFor(screen.getId()).currentUrl())));
        TestGame.mc.screen.mouseClicked(427, 240, 4);
        assertTrue(TestGame.tickUntil(() -> "https://example.org/two".equals(ClientScreens.browserFor(screen.getId()).currentUrl())));
    }

    @Test
    void fromBeyondClickReachTheHoverMovesButClicksDoNotReachThePage() throws Exception {
        TestGame.join(0);
        assertTrue(TestGame.tickUntil(NativeBootstrap.SERVICE::isReady));
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.625);
        screen.setState(screen.state().withUrl("https://example.org/"));
        assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));
        CefBrowser page = TestGame.page(ClientScreens.browserFor(screen.getId()));
        // The client player is moved to z -10, 13 blocks from the wall at z 3; from there the
        // hover move still arrives but the attack sends nothing.
        TestGame.mc.player.setPos(0, 64, -10);
        TestGame.mc.player.lookAt(TestGame.clientCopy(screen).position());
        TestGame.hold(null);
        int from = page.getEvents().size();
        TestGame.tick(1);
        TestGame.mc.attack(TestGame.clientCopy(screen));
        List<String> events = since(page, from);
        assertEquals(1, events.size(), events.toString());
        assertTrue(events.get(0).startsWith("move "), events.toString());
    }
}

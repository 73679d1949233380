/*
 * Checks the config screen round trip. Interacting with a screen's client copy while holding the
 * placer opens ScreenConfigScreen. Its fields and buttons edit a state that Apply or Enter sends
 * to the server, which applies it and syncs it back. Other tests check the server's refusals: a
 * disallowed URL, and an owner too far away. Both leave the URL empty and message the player. The
 * last test also checks that the UpdateScreen codec refuses an oversized state. Each test places a
 * fresh 2 by 1 screen and ticks once so that typeUrl finds its client copy.
 */
package dev.mitatix.webdisplays.neoforge.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.client.ScreenConfigScreen;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Right-click with the placer opens the config screen; Apply sends the settings, which the server checks. */
class ConfigureTest {
    /**
     * The server entity, placed before each test. Its client copy is looked up again wherever one
     * is needed.
     */
    private ScreenEntity screen;

    @BeforeEach
    void place() throws Exception {
        TestGame.join(0);
        screen = TestGame.place(-1, 64.5, 1, 65.5);
        TestGame.tick(1);
    }

    /** Opens the config screen on the client copy and types {@code url} in place of the URL. */
    private void typeUrl(String url) {
        // Interaction must succeed and open the config screen, or the typing below would go to
        // another screen.
        assertEquals(InteractionResult.SUCCESS, TestGame.mc.interact(TestGame.clientCopy(screen)));
        assertInstanceOf(ScreenConfigScreen.class, TestGame.mc.screen);
        for (int i = 0; i < 5; i++) {
            TestGame.mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        // Each character goes through charTyped, the way key input would arrive.
        url.chars().forEach(c -> TestGame.mc.screen.charTyped((char) c, 0));
    }

    @Test
    void applySendsTheSettingsToTheServerAndBackToTheClient() {
        typeUrl("https://example.org/");
        // The button labels show the current values, so each press toggles one. Web becomes image
        // and both offs become on, as the assertions below expect.
        TestGame.press("Mode: web page");
        TestGame.press("Keep aspect: off");
        TestGame.press("Keep alive: off");
        // A click three quarters along the slider should give a volume of about 75. The assertion
        // allows 1 of slack for slider rounding.
        TestGame.click(TestGame.widget("Volume"), 0.75);
        TestGame.press("Apply");
        // Apply closes the screen. The new state shows on the client copy only after a tick, once
        // the server has applied and synced it.
        assertNull(TestGame.mc.screen);
        TestGame.tick(1);
        ScreenState state = TestGame.clientCopy(screen).state();
        assertEquals("https://example.org/", state.url());
        assertEquals(ScreenMode.IMAGE, state.mode());
        assertTrue(state.keepAspectRatio() && state.keepAlive());
        assertEquals(75, state.volume(), 1);
        // The config screen leaves width alone, so it is still the placed screen's 2.0.
        assertEquals(2.0F, state.width());
    }

    @Test
    void enterInTheUrlFieldApplies() {
        typeUrl("https://example.org/a");
        // Enter in the URL field applies without a press on Apply. The check reads the server
        // entity.
        TestGame.mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        TestGame.tick(1);
        assertEquals("https://example.org/a", screen.state().url());
    }

    @Test
    void theServerRefusesForbiddenUrlsAndPlayersOutOfReach() {
        // The server refuses a file URL and keeps the old, empty URL.
        typeUrl("file:///etc/passwd");
        TestGame.press("Apply");
        TestGame.tick(1);
        assertEquals("This URL is not allowed", TestGame.lastMessage());
        assertEquals("", screen.state().url());

        // the owner, 23 blocks away
        TestGame.mc.player.setPos(0, 64, -20);
        // The tick lets the new position reach the server before the request, so the reach check
        // sees it.
        TestGame.tick(1);
        typeUrl("https://example.org/");
        TestGame.press("Apply");
        TestGame.tick(1);
        // Even the owner is refused at this distance, so the reach check holds whoever owns the
        // screen.
        assertEquals("You are not allowed to change this screen", TestGame.lastMessage());
        assertEquals("", screen.state().url());
    }

    @Test
    void rightClickWithoutThePlacerPassesAndAnOversizedStateIsNotDecoded() {
        // With an empty hand the interaction passes and no screen opens.
        TestGame.hold(null);
        assertEquals(InteractionResult.PASS, TestGame.mc.interact(TestGame.clientCopy(screen)));
        assertNull(TestGame.mc.screen);

        // A varint entity id followed by a 9001-byte array. The codec must refuse that length with
        // IllegalStateException rather than decode a state.
        FriendlyByteBuf buf = new FriendlyByteBuf().writeVarInt(screen.getId()).writeByteArray(new byte[9001]);
        assertThrows(IllegalStateException.class, () -> ModNetwork.UpdateScreen.CODEC.decode(buf));
    }
}

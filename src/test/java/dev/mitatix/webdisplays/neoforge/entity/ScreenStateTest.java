/*
 * Checks both paths that carry a ScreenEntity's ScreenState. One is the synched data, which copies
 * it to the client entity after a tick. The other is the tag written by saveWithoutId and read
 * back by load or fromTag. Equality of the whole state and of the bounding box shows nothing is
 * lost either way. The second test shows which defaults fromTag fills in when keys are absent.
 */
package dev.mitatix.webdisplays.neoforge.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.WebDisplaysMod;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** A screen's state reaches the clients through its synched data and survives a save and load. */
class ScreenStateTest {
    @Test
    void stateIsSyncedToTheClientAndSavedWithTheWorld() throws Exception {
        TestGame.join(0);
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.5);
        // Volume and keep-alive are set away from their defaults, so a round trip that dropped
        // them would fail the equality.
        screen.setState(screen.state().withUrl("https://example.org/").withVolume(80).withKeepAlive(true));
        TestGame.tick(1);
        ScreenEntity copy = TestGame.clientCopy(screen);
        assertEquals(screen.state(), copy.state());
        // The client copy must get the placed screen's box, not only its state.
        assertEquals(-1.0, copy.getBoundingBox().minX, 1e-9);
        assertEquals(65.5, copy.getBoundingBox().maxY, 1e-9);
        assertEquals(3.04, copy.getBoundingBox().maxZ, 1e-9);

        CompoundTag saved = screen.saveWithoutId(new CompoundTag());
        // A fresh entity of the registered type reads the saved tag. Its box string must match, so
        // load restores the box as well as the state.
        ScreenEntity loaded = WebDisplaysMod.SCREEN.get().create(TestGame.server.overworld());
        loaded.load(saved);
        assertEquals(screen.state(), loaded.state());
        assertEquals(screen.getBoundingBox().toString(), loaded.getBoundingBox().toString());
    }

    @Test
    void missingKeysLoadAsDefaultsAndIsWebFalseAsImage() {
        CompoundTag tag = new CompoundTag();
        // Only IsWeb is set, and to false. The mode comes from that key, while width, height and
        // volume fall back to 1, 1 and 50.
        tag.putBoolean("IsWeb", false);
        ScreenState state = ScreenEntity.fromTag(tag);
        assertEquals(1.0F, state.width());
        assertEquals(1.0F, state.height());
        assertEquals(50, state.volume());
        assertEquals(ScreenMode.IMAGE, state.mode());
        // With no IsWeb key at all, the mode defaults to web.
        assertEquals(ScreenMode.WEB, ScreenEntity.fromTag(new CompoundTag()).mode());
    }
}

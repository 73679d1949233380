/*
 * Checks two-click placement with the screen placer. The first use on a face stores a corner and
 * says so. While the crosshair rests on that face, a preview drawn as lines appears. The second
 * use creates a ScreenEntity sized by the two corners. The other tests check the refusals: a click
 * on another face, or an area over 500 blocks, drops the first corner. A click on an existing
 * screen stores no corner.
 */
package dev.mitatix.webdisplays.neoforge.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mitatix.webdisplays.core.screen.ScreenFacing;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Two clicks on one face place a screen; the messages tell the player each step. */
class PlacementTest {
    @BeforeEach
    void join() throws Exception {
        TestGame.join(0);
    }

    @Test
    void twoClicksOnOneFacePlaceAScreenWithAPreviewBetween() {
        TestGame.use(new Vec3(-1, 64.5, 3), Direction.NORTH);
        assertEquals("First corner set: click the opposite corner on the same face", TestGame.lastMessage());
        // Aiming the crosshair at a second corner on the same face makes the preview appear on the
        // next tick.
        TestGame.mc.hitResult = new BlockHitResult(new Vec3(1, 65.5, 3), Direction.NORTH);
        TestGame.tick(1);
        assertEquals(24, TestGame.drawn("lines").buffer().vertices.size());

        TestGame.use(new Vec3(1, 65.5, 3), Direction.NORTH);
        // Corners at x -1 and 1 and at y 64.5 and 65.5 give a screen 2 wide and 1 high.
        assertEquals("Screen created (2.0 x 1.0)", TestGame.lastMessage());
        ScreenEntity screen = (ScreenEntity) TestGame.server.overworld().getAllEntities().get(0);
        ScreenState state = screen.state();
        assertEquals(2.0F, state.width());
        assertEquals(1.0F, state.height());
        assertEquals(ScreenFacing.NORTH, state.facing());
        assertEquals(TestGame.player.getUUID(), state.owner());
        // The screen sits 0.01 in front of the clicked face at z 3, on its north side, where z is
        // smaller.
        assertEquals(2.99, screen.position().z, 1e-9);
        TestGame.tick(1);
        // Once the screen exists, the preview is no longer drawn and the client has its own copy.
        assertNull(TestGame.drawn("lines"));
        assertNotNull(TestGame.clientCopy(screen));
    }

    @Test
    void refusedSecondClicksDropTheFirstCorner() {
        TestGame.use(new Vec3(0, 64.5, 3), Direction.NORTH);
        // The click on the west face is refused and the first corner is forgotten. The next use on
        // the north face starts over as a first corner.
        TestGame.use(new Vec3(3, 64.5, 1), Direction.WEST);
        assertEquals("Both corners must be on the same face", TestGame.lastMessage());
        TestGame.use(new Vec3(-15, 50, 3), Direction.NORTH);
        assertEquals("First corner set: click the opposite corner on the same face", TestGame.lastMessage());
        // 30 x 20 = 600: each side is under 64, the area over 500
        TestGame.use(new Vec3(15, 70, 3), Direction.NORTH);
        assertEquals("Screen too big (600 blocks, at most 500)", TestGame.lastMessage());
        // None of the refused clicks created an entity.
        assertEquals(0, TestGame.server.overworld().getAllEntities().size());
    }

    @Test
    void aFirstClickOnAScreenPlacesNothing() {
        TestGame.place(-1, 64.5, 1, 65.5);
        int messages = TestGame.player.messages.size();
        TestGame.use(new Vec3(0, 65, 3), Direction.NORTH);
        TestGame.use(new Vec3(2, 66, 3), Direction.NORTH);
        // Two uses add only one message. The first use, on the placed screen, stores no corner and
        // says nothing, so the second use sets the first corner.
        assertEquals(messages + 1, TestGame.player.messages.size());
        assertEquals("First corner set: click the opposite corner on the same face", TestGame.lastMessage());
        assertEquals(1, TestGame.server.overworld().getAllEntities().size());
    }
}

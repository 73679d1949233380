/*
 * Checks the two ways to remove a screen, and who may use them. One is pressing Destroy screen and
 * then Click again in the config screen. The other is attacking the screen's client copy while
 * holding the placer. A removal must reach the server entity and drop the client copy. A player
 * who neither owns the screen nor is an operator, or who holds nothing, must leave it in place.
 */
package dev.mitatix.webdisplays.neoforge.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** A screen is destroyed from its config screen (two presses) or by attacking it with the placer. */
class DestroyTest {
    /**
     * Joins at the given permission level and places a screen. It ticks once so that interact and
     * attack find the client copy.
     */
    private ScreenEntity placed(int permissionLevel) throws Exception {
        TestGame.join(permissionLevel);
        ScreenEntity screen = TestGame.place(-1, 64.5, 1, 65.5);
        TestGame.tick(1);
        return screen;
    }

    @Test
    void theSecondPressOnDestroySendsIt() throws Exception {
        ScreenEntity screen = placed(0);
        TestGame.mc.interact(TestGame.clientCopy(screen));
        // The first press only arms the button, whose label becomes Click again. The entity must
        // still be there.
        TestGame.press("Destroy screen");
        TestGame.tick(1);
        assertTrue(TestGame.shown().contains("Click again to destroy"));
        assertEquals(1, TestGame.server.overworld().getAllEntities().size());
        // The second press sends the request. After a tick the server entity is removed and the
        // client copy is gone.
        TestGame.press("Click again");
        TestGame.tick(1);
        assertTrue(screen.isRemoved());
        assertNull(TestGame.clientCopy(screen));
    }

    @Test
    void attackingWithThePlacerRemovesItForItsOwnerOrAnOperator() throws Exception {
        ScreenEntity screen = placed(0);
        TestGame.mc.attack(TestGame.clientCopy(screen));
        TestGame.tick(1);
        assertEquals("Screen removed", TestGame.lastMessage());
        assertNull(TestGame.clientCopy(screen));

        // At level 2 the player is an operator, who may remove a screen even with a random other
        // owner.
        screen = placed(2);
        screen.setState(screen.state().withOwner(UUID.randomUUID()));
        TestGame.mc.attack(TestGame.clientCopy(screen));
        TestGame.tick(1);
        assertTrue(screen.isRemoved());
    }

    @Test
    void otherPlayersAndBareHandsDoNotRemoveIt() throws Exception {
        ScreenEntity screen = placed(0);
        // A random owner UUID makes the player a stranger to this screen.
        screen.setState(screen.state().withOwner(UUID.randomUUID()));
        TestGame.mc.attack(TestGame.clientCopy(screen));
        TestGame.tick(1);
        assertEquals("You are not allowed to change this screen", TestGame.lastMessage());

        // The config screen path is refused too. Neither the two presses nor the bare-hand attack
        // before the last tick remove anything, as the one remaining entity shows.
        TestGame.mc.interact(TestGame.clientCopy(screen));
        TestGame.press("Destroy screen");
        TestGame.press("Click again");
        TestGame.hold(null);
        TestGame.mc.attack(TestGame.clientCopy(screen));
        TestGame.tick(1);
        assertEquals(1, TestGame.server.overworld().getAllEntities().size());
    }
}

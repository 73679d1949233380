/*
 * Feeds LifecyclePolicy lists of screen snapshots with a timestamp and checks the decisions it
 * returns. These cover which screens get a live browser under the budget, how many browsers start
 * per call, how distance margins and an unload delay keep a screen alive, and the frame rate and
 * volume for each state. The policy remembers which screens are alive between calls, so the order
 * of evaluate calls matters.
 */
package dev.mitatix.webdisplays.core.lifecycle;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LifecyclePolicyTest {

    /**
     * Snapshot at the given distance with only the third flag set.
     */
    private static ScreenSnapshot seen(long id, double distance) {
        return new ScreenSnapshot(id, distance, true, false, false, false);
    }

    /**
     * Keys decisions by screen id, so assertions do not depend on the order they come in.
     */
    private static Map<Long, LifecycleDecision> byId(List<LifecycleDecision> decisions) {
        Map<Long, LifecycleDecision> m = new HashMap<>();
        for (LifecycleDecision d : decisions) {
            m.put(d.id(), d);
        }
        return m;
    }

    @Test
    void budgetGoesToNearestScreens() {
        LifecyclePolicy p = new LifecyclePolicy(LifecycleConfig.builder()
                .maxLiveBrowsers(2).maxCreationsPerEvaluation(10).build());
        List<LifecycleDecision> d = p.evaluate(List.of(seen(1, 20), seen(2, 5), seen(3, 10)), 0);
        // Decisions come back nearest first. With a budget of two, the screens at 5 and 10 get
        // browsers and the one at 20 is unloaded.
        assertEquals(List.of(2L, 3L, 1L), d.stream().map(LifecycleDecision::id).toList());
        assertEquals(ScreenLifecycleState.VISIBLE, d.get(0).state());
        assertEquals(ScreenLifecycleState.VISIBLE, d.get(1).state());
        assertEquals(ScreenLifecycleState.UNLOADED, d.get(2).state());
        assertFalse(p.isAlive(1));

        // A live screen keeps its place against a slightly nearer new one (alive bonus).
        Map<Long, LifecycleDecision> next = byId(p.evaluate(
                List.of(seen(2, 5), seen(3, 12), seen(4, 10)), 1));
        // Screen 3, alive and now at 12, keeps its browser over new screen 4 at 10.
        assertTrue(next.get(3L).alive());
        assertFalse(next.get(4L).alive());
    }

    @Test
    void interactingScreenGoesOverBudget() {
        LifecyclePolicy p = new LifecyclePolicy(LifecycleConfig.builder()
                .maxLiveBrowsers(1).maxCreationsPerEvaluation(10).build());
        Map<Long, LifecycleDecision> d = byId(p.evaluate(List.of(
                new ScreenSnapshot(1, 3, true, false, true, false),
                new ScreenSnapshot(2, 3, true, false, true, false),
                seen(3, 1)), 0));
        // Both snapshots with the fifth flag set stay ACTIVE beyond the budget of one, while the
        // nearer screen 3 at 1 loses out.
        assertEquals(ScreenLifecycleState.ACTIVE, d.get(1L).state());
        assertEquals(ScreenLifecycleState.ACTIVE, d.get(2L).state());
        assertEquals(ScreenLifecycleState.UNLOADED, d.get(3L).state());
    }

    @Test
    void creationCapSpreadsNewBrowsers() {
        LifecyclePolicy p = new LifecyclePolicy(LifecycleConfig.DEFAULT);
        List<ScreenSnapshot> screens = List.of(seen(1, 5), seen(2, 6), seen(3, 7));
        // DEFAULT starts at most one new browser per call here, so the three screens go live one
        // evaluation at a time.
        assertEquals(1, p.evaluate(screens, 0).stream().filter(LifecycleDecision::alive).count());
        assertEquals(2, p.evaluate(screens, 1).stream().filter(LifecycleDecision::alive).count());
        assertEquals(3, p.evaluate(screens, 2).stream().filter(LifecycleDecision::alive).count());
    }

    @Test
    void hysteresisAndUnloadDelay() {
        LifecyclePolicy p = new LifecyclePolicy(LifecycleConfig.DEFAULT);
        p.evaluate(List.of(seen(1, 40)), 0);
        // 50 is past the 48 unload distance but within the 4 block margin of a live screen.
        assertEquals(ScreenLifecycleState.HIDDEN, p.evaluate(List.of(seen(1, 50), seen(2, 50)), 1).get(0).state());
        // The margin holds only for a screen that is already live: new screen 2 at 50 gets no
        // browser.
        assertFalse(p.isAlive(2));

        // Past 52: 10 s of grace, restarted when the screen comes back.
        assertEquals(ScreenLifecycleState.HIDDEN, p.evaluate(List.of(seen(1, 60)), 1_000).get(0).state());
        // 10999 is 1 ms short of 1000 + 10000.
        assertEquals(ScreenLifecycleState.HIDDEN, p.evaluate(List.of(seen(1, 60)), 10_999).get(0).state());
        // Coming back within range at 11000 resets the timer.
        p.evaluate(List.of(seen(1, 30)), 11_000);
        assertEquals(ScreenLifecycleState.HIDDEN, p.evaluate(List.of(seen(1, 60)), 12_000).get(0).state());
        // 22000 is 12000 + 10000, the end of the new timer, so the browser is unloaded.
        assertEquals(ScreenLifecycleState.UNLOADED, p.evaluate(List.of(seen(1, 60)), 22_000).get(0).state());
        assertFalse(p.isAlive(1));

        // keepAlive ignores distance.
        assertEquals(ScreenLifecycleState.HIDDEN, p.evaluate(
                List.of(new ScreenSnapshot(3, 500, true, false, false, true)), 30_000).get(0).state());
    }

    @Test
    void frameRateAndVolumeFollowState() {
        LifecyclePolicy p = new LifecyclePolicy(LifecycleConfig.builder()
                .maxLiveBrowsers(2).maxCreationsPerEvaluation(10).build());
        Map<Long, LifecycleDecision> d = byId(p.evaluate(List.of(
                new ScreenSnapshot(1, 15, true, true, false, false),
                seen(2, 20),
                new ScreenSnapshot(3, 40, false, false, false, false)), 0));
        // The screen with the fourth flag set gets 60 fps and volume 0.5; the plain screen at 20
        // gets 30 fps and 0.33.
        assertEquals(60, d.get(1L).frameRate());
        assertEquals(0.5, d.get(1L).volume());
        assertEquals(30, d.get(2L).frameRate());
        assertEquals(0.33, d.get(2L).volume());
        // Screens 1 and 2 fill the budget of two, so screen 3 is unloaded, with no frames and
        // muted.
        assertEquals(ScreenLifecycleState.UNLOADED, d.get(3L).state());
        assertEquals(0, d.get(3L).frameRate());
        assertTrue(d.get(3L).muted());

        LifecycleDecision hidden = new LifecyclePolicy(LifecycleConfig.DEFAULT)
                .evaluate(List.of(new ScreenSnapshot(4, 40, false, false, false, false)), 0).get(0);
        // Alone under DEFAULT, the same kind of snapshot is alive but HIDDEN, drawn at 1 fps and
        // muted.
        assertEquals(ScreenLifecycleState.HIDDEN, hidden.state());
        assertEquals(1, hidden.frameRate());
        assertTrue(hidden.muted());
    }
}

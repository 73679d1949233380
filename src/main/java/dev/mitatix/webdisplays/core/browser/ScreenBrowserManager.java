/*
 * Keeps one ScreenBrowser for each screen that the lifecycle policy keeps alive, driven by update
 * calls from a single thread. Each update indexes the host's views by id. It closes browsers for
 * screens no longer listed and has the policy forget them. It then walks the policy's decisions: a
 * dead or crashed browser is closed, a live screen without a browser gets one from the service,
 * and an existing browser is navigated or resized only when its view differs from what the slot
 * last recorded. Every live browser then receives the screen volume and its decision.
 */
package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.webdisplays.core.lifecycle.LifecycleDecision;
import dev.mitatix.webdisplays.core.lifecycle.LifecyclePolicy;
import dev.mitatix.webdisplays.core.lifecycle.ScreenSnapshot;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tient un navigateur par ecran vivant, selon les decisions de la {@link LifecyclePolicy}.
 *
 * <p>A appeler depuis un seul thread (le tick client).
 */
public final class ScreenBrowserManager {

    /** Ce que l'hote sait d'un ecran web a cet instant. */
    public static final class ScreenView {
        final ScreenSnapshot snapshot;
        final String url;
        final ScreenResolution resolution;
        /** Volume de l'ecran 0..1, avant l'attenuation de la politique. */
        final double volume;

        public ScreenView(ScreenSnapshot snapshot, String url, ScreenResolution resolution, double volume) {
            this.snapshot = snapshot;
            this.url = url;
            this.resolution = resolution;
            this.volume = volume;
        }
    }

    /** Navigateur d'un ecran, avec l'URL et la resolution qu'on lui a donnees. */
    private static final class Slot {
        final ScreenBrowser browser;
        String url;
        ScreenResolution resolution;

        Slot(ScreenBrowser browser, String url, ScreenResolution resolution) {
            this.browser = browser;
            this.url = url;
            this.resolution = resolution;
        }
    }

    private final LifecyclePolicy policy;
    private final BrowserService service;
    /**
     * Keyed by screen id. It is a plain HashMap with no locking, which is why all calls must come
     * from one thread.
     */
    private final Map<Long, Slot> slots = new HashMap<Long, Slot>();
    /**
     * -1 marks that update has not run yet.
     */
    private long lastUpdate = -1;

    private ScreenBrowserManager(LifecyclePolicy policy, BrowserService service) {
        this.policy = policy;
        this.service = service;
    }

    public static ScreenBrowserManager forService(LifecyclePolicy policy, BrowserService service) {
        return new ScreenBrowserManager(policy, service);
    }

    /** Navigateur de l'ecran, ou null s'il n'en a pas. */
    public ScreenBrowser getScreenBrowser(long id) {
        Slot s = slots.get(id);
        return s != null ? s.browser : null;
    }

    /**
     * Applique la politique aux ecrans presents : cree, met a jour et ferme les navigateurs.
     */
    public void update(List<ScreenView> views, long nowMillis) {
        // Seconds since the previous update, 0 on the first one.
        double deltaTime = lastUpdate < 0 ? 0 : (nowMillis - lastUpdate) / 1000.0;
        // For example, updates at 1000 ms and then 1250 ms give a deltaTime of 0.25 s.
        lastUpdate = nowMillis;

        Map<Long, ScreenView> byId = new HashMap<Long, ScreenView>();
        List<ScreenSnapshot> snapshots = new ArrayList<ScreenSnapshot>(views.size());
        for (ScreenView v : views) {
            // If two views share an id, the later one wins in byId, but both snapshots still go to
            // the policy.
            byId.put(v.snapshot.id(), v);
            snapshots.add(v.snapshot);
        }

        // Screens that left lose their browser, and the policy forgets them.
        Iterator<Map.Entry<Long, Slot>> it = slots.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Slot> e = it.next();
            if (!byId.containsKey(e.getKey())) {
                e.getValue().browser.close();
                policy.forget(e.getKey());
                // Removal goes through the iterator, because removing from the map during
                // iteration would throw ConcurrentModificationException.
                it.remove();
            }
        }

        for (LifecycleDecision d : policy.evaluate(snapshots, nowMillis)) {
            // The view is used below without a null check, so every live decision must carry an id
            // present in the views passed in.
            ScreenView view = byId.get(d.id());
            Slot slot = slots.get(d.id());
            // A crashed browser is closed here and built again below.
            if (slot != null && (!d.alive() || slot.browser.isCrashed())) {
                // The slot is dropped and set to null, so the creation branch below builds the
                // replacement in the same update.
                slot.browser.close();
                slots.remove(d.id());
                slot = null;
            }
            if (!d.alive()) {
                continue;
            }
            if (slot == null) {
                // The slot records the URL and resolution the browser was built with, so later
                // updates compare against them.
                slot = new Slot(service.createBrowser(d.id(), view.url, view.resolution), view.url, view.resolution);
                slots.put(d.id(), slot);
            } else {
                // Comparing with the recorded URL keeps an unchanged view from reloading the page
                // on every tick.
                if (!view.url.equals(slot.url)) {
                    slot.browser.loadUrl(view.url);
                    slot.url = view.url;
                }
                if (!view.resolution.equals(slot.resolution)) {
                    slot.browser.resize(view.resolution);
                    slot.resolution = view.resolution;
                }
            }
            // The screen volume is set before apply, so apply's volume computation uses this
            // update's value.
            slot.browser.screenVolume(view.volume);
            slot.browser.apply(d, deltaTime);
        }
    }

    /** Ferme tous les navigateurs. */
    public void closeAll() {
        for (Map.Entry<Long, Slot> e : slots.entrySet()) {
            e.getValue().browser.close();
            // The policy also forgets each screen, so its state stays in step with the emptied
            // map.
            policy.forget(e.getKey());
        }
        // The map is cleared after the loop, since it cannot be modified while for-each iterates
        // over it.
        slots.clear();
    }
}

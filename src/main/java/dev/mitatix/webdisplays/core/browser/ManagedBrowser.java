package dev.mitatix.webdisplays.core.browser;

import dev.mitatix.webdisplays.core.lifecycle.LifecycleDecision;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;

/**
 * Navigateur gere par l'hote, independamment de son implementation.
 */
public interface ManagedBrowser {

    /** Identifiant du cote hote. */
    long id();

    /** Charge une URL. */
    void loadUrl(String url);

    /** Prend en compte un changement de resolution. */
    void resize(ScreenResolution resolution);

    /** Transmet la decision du cycle de vie. */
    void apply(LifecycleDecision decision, double deltaTime);

    /**
     * Whether this browser is in a crashed state.
     */
    boolean isCrashed();

    /** Libere tout. */
    void close();
}

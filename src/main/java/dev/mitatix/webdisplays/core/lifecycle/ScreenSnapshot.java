package dev.mitatix.webdisplays.core.lifecycle;

/**
 * Instantane des facteurs qui gouvernent la vie d'un ecran.
 */
public final class ScreenSnapshot {
    private final long id;
    private final double distance;
    private final boolean inView;
    private final boolean lookedAt;
    private final boolean interacting;
    private final boolean keepAlive;

    public ScreenSnapshot(long id, double distance, boolean inView, boolean lookedAt, boolean interacting,
                          boolean keepAlive) {
        this.id = id;
        // NaN becomes the largest distance, so an unknown position is past every threshold,
        // silent, and ranked behind any known distance. A negative distance becomes 0, which gives
        // full volume.
        this.distance = Double.isNaN(distance) ? Double.MAX_VALUE : Math.max(0, distance);
        this.inView = inView;
        this.lookedAt = lookedAt;
        this.interacting = interacting;
        this.keepAlive = keepAlive;
    }

    public long id() {
        return id;
    }

    /** Distance au visiteur, jamais negative (NaN devient Double.MAX_VALUE) */
    public double distance() {
        return distance;
    }

    /** L'ecran est dans le champ de vision */
    public boolean inView() {
        return inView;
    }

    /** Le crosshair touche l'ecran */
    public boolean lookedAt() {
        return lookedAt;
    }

    /** Un visiteur l'utilise en ce moment : jamais arbitre sur une distance */
    public boolean interacting() {
        return interacting;
    }

    /** Reste vivant sans limite de distance */
    public boolean keepAlive() {
        return keepAlive;
    }
}

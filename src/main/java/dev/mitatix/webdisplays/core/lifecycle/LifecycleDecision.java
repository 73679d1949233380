package dev.mitatix.webdisplays.core.lifecycle;

/** Decision de la politique pour un ecran : etat, cadence et volume imposes */
public final class LifecycleDecision {
    private final long id;
    private final ScreenLifecycleState state;
    private final int frameRate;
    private final double volume;

    /**
     * Package-private, so only code in this package, such as the policy, builds decisions.
     */
    LifecycleDecision(long id, ScreenLifecycleState state, int frameRate, double volume) {
        this.id = id;
        this.state = state;
        this.frameRate = frameRate;
        this.volume = volume;
    }

    public long id() {
        return id;
    }

    public ScreenLifecycleState state() {
        return state;
    }

    /**
     * HIDDEN still counts as alive. Only UNLOADED has no browser.
     */
    public boolean alive() {
        return state.isAlive();
    }

    /** Le navigateur vit mais l'ecran est cache */
    public boolean hidden() {
        return state == ScreenLifecycleState.HIDDEN;
    }

    /** Images par seconde accordees */
    public int frameRate() {
        return frameRate;
    }

    /** Volume accorde 0..1, a 0 quand l'ecran est hors d'atteinte auditive */
    public double volume() {
        return volume;
    }

    /**
     * The policy never gives a negative volume, so this is true exactly when the volume is 0,
     * including for every UNLOADED screen.
     */
    public boolean muted() {
        return volume <= 0;
    }

    @Override
    public String toString() {
        return "#" + id + " " + state + " " + frameRate + "fps vol=" + volume;
    }
}

package dev.mitatix.webdisplays.core.lifecycle;

/**
 * Politique de vie des navigateurs, entierement tunable.
 * <p>
 * Beaucoup d'ecrans existent mais peu meritent un navigateur vivant, et avoir
 * un navigateur vivant ne signifie pas rafraichir a 60 images par seconde.
 * Les valeurs sont bornees a la construction.
 */
public final class LifecycleConfig {
    /**
     * Builder defaults: 4 live browsers, visible up to 32, unload past 48 (52 for a live screen),
     * 10 s delay, 1 creation per evaluation.
     */
    public static final LifecycleConfig DEFAULT = builder().build();

    /** Navigateurs vivants simultanes (un ecran manipule peut depasser ce budget) */
    public final int maxLiveBrowsers;
    /** En deca, et dans le champ de vision : l'ecran est VISIBLE */
    public final double visibleDistance;
    /** Au-dela : le navigateur est libere */
    public final double unloadDistance;
    /** Marge anti-oscillation autour de unloadDistance, pour un ecran deja vivant */
    public final double unloadHysteresis;
    /** Duree au-dela du seuil de decharge avant qu'un navigateur vivant ne soit libere */
    public final long unloadDelayMillis;
    /** Navigateurs que l'on peut creer par evaluation (lisse la pointe) */
    public final int maxCreationsPerEvaluation;
    /**
     * Frame rates granted to ACTIVE and VISIBLE screens, both within 1..60.
     */
    public final int activeFrameRate;
    public final int visibleFrameRate;
    /** Au-dela : silence */
    public final double audioDistance;
    /** Bonus de distance accorde a un ecran deja vivant dans le classement */
    public final double aliveBonusDistance;

    /**
     * Out-of-range builder values are clamped, never rejected. The order matters because
     * unloadDistance reads the already clamped visibleDistance.
     */
    private LifecycleConfig(Builder b) {
        this.maxLiveBrowsers = Math.max(1, b.maxLiveBrowsers);
        this.visibleDistance = Math.max(1, b.visibleDistance);
        // Clamped after visibleDistance, so the unload threshold is never below it. With
        // visibleDistance 32 and a requested unloadDistance of 20, unloadDistance becomes 32.
        this.unloadDistance = Math.max(visibleDistance, b.unloadDistance);
        this.unloadHysteresis = Math.max(0, b.unloadHysteresis);
        this.unloadDelayMillis = Math.max(0, b.unloadDelayMillis);
        this.maxCreationsPerEvaluation = Math.max(1, b.maxCreationsPerEvaluation);
        this.activeFrameRate = clampFps(b.activeFrameRate);
        this.visibleFrameRate = clampFps(b.visibleFrameRate);
        // At least 1, so the volume computation in the policy never divides by zero.
        this.audioDistance = Math.max(1, b.audioDistance);
        this.aliveBonusDistance = Math.max(0, b.aliveBonusDistance);
    }

    /**
     * Frame rates stay within 1..60: 0 becomes 1 and 120 becomes 60. The 1 fps for HIDDEN and the
     * 0 fps for UNLOADED are set by the policy, not here.
     */
    private static int clampFps(int fps) {
        return Math.max(1, Math.min(60, fps));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int maxLiveBrowsers = 4;
        private double visibleDistance = 32;
        private double unloadDistance = 48;
        private double unloadHysteresis = 4;
        private long unloadDelayMillis = 10_000;
        private int maxCreationsPerEvaluation = 1;
        private int activeFrameRate = 60;
        private int visibleFrameRate = 30;
        private double audioDistance = 30;
        private double aliveBonusDistance = 4;

        public Builder maxLiveBrowsers(int v) {
            maxLiveBrowsers = v;
            return this;
        }

        public Builder visibleDistance(double v) {
            visibleDistance = v;
            return this;
        }

        public Builder unloadDistance(double v) {
            unloadDistance = v;
            return this;
        }

        public Builder unloadHysteresis(double v) {
            unloadHysteresis = v;
            return this;
        }

        public Builder unloadDelayMillis(long v) {
            unloadDelayMillis = v;
            return this;
        }

        public Builder maxCreationsPerEvaluation(int v) {
            maxCreationsPerEvaluation = v;
            return this;
        }

        public Builder activeFrameRate(int v) {
            activeFrameRate = v;
            return this;
        }

        public Builder visibleFrameRate(int v) {
            visibleFrameRate = v;
            return this;
        }

        public Builder audioDistance(double v) {
            audioDistance = v;
            return this;
        }

        public Builder aliveBonusDistance(double v) {
            aliveBonusDistance = v;
            return this;
        }

        public LifecycleConfig build() {
            return new LifecycleConfig(this);
        }
    }
}

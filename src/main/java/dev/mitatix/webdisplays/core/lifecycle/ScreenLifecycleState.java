package dev.mitatix.webdisplays.core.lifecycle;

/** Etat de vie accorde a un ecran par la politique */
public enum ScreenLifecycleState {
    /** Manipule ou regarde */
    ACTIVE,
    /** Dans le champ de vision, a portee */
    VISIBLE,
    /** Cache : cadence minimale */
    HIDDEN,
    /** Navigateur libere */
    UNLOADED;

    /**
     * Only UNLOADED releases the browser. The declaration order ACTIVE, VISIBLE, HIDDEN, UNLOADED
     * is also the ranking order used by the policy.
     */
    public boolean isAlive() {
        return this != UNLOADED;
    }
}

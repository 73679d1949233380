package dev.mitatix.webdisplays.core.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Decide, a chaque evaluation, quels ecrans ont droit a un navigateur vivant.
 * <p>
 * Strategie :
 * <ol>
 *   <li>etat prefere de chaque ecran, pris isolement ;</li>
 *   <li>remplissage du budget par ordre de priorite : manipule, regarde,
 *       keepAlive, etat, distance effective, identifiant ; un ecran manipule
 *       depasse le budget ;</li>
 *   <li>tout ce qui ne tient pas tombe sur UNLOADED.</li>
 * </ol>
 * Deux mecanismes evitent que des ecrans comparables se repassent le budget :
 * <ul>
 *   <li>un ecran deja vivant est juge sur une distance biaisee ;</li>
 *   <li>depasser le seuil de decharge ne suffit pas : il faut y rester assez
 *       longtemps pour que le navigateur soit libere.</li>
 * </ul>
 */
public final class LifecyclePolicy {
    private final LifecycleConfig config;
    /**
     * Verdict of the previous evaluation. wantedState and the ranking read it before the loop
     * updates it.
     */
    private final Set<Long> alive = new HashSet<>();
    /**
     * Time at which a live screen first went past its unload limit. Cleared once it comes back or
     * is dropped.
     */
    private final Map<Long, Long> outOfRangeSince = new HashMap<>();

    public LifecyclePolicy(LifecycleConfig config) {
        this.config = config;
    }

    public LifecycleConfig config() {
        return config;
    }

    /** Verdict de la derniere evaluation : l'ecran possede-t-il son navigateur ? */
    public boolean isAlive(long id) {
        return alive.contains(id);
    }

    /** A appeler quand l'ecran disparait */
    public void forget(long id) {
        alive.remove(id);
        outOfRangeSince.remove(id);
    }

    /**
     * Applique la decision de vie a un ensemble d'ecrans.
     *
     * @param nowMillis instant courant en millisecondes
     */
    public List<LifecycleDecision> evaluate(Collection<ScreenSnapshot> screens, long nowMillis) {
        // oublie les ecrans disparus
        Set<Long> present = new HashSet<>();
        for (ScreenSnapshot s : screens) {
            present.add(s.id());
        }
        // State of screens absent from this call is dropped, so a returning id starts over as
        // never alive with no pending timer.
        alive.retainAll(present);
        outOfRangeSince.keySet().retainAll(present);

        // 1. etat prefere par ecran, independamment des autres
        Map<ScreenSnapshot, ScreenLifecycleState> wanted = new LinkedHashMap<>();
        for (ScreenSnapshot s : screens) {
            // wantedState reads alive from the previous evaluation and may start or clear the
            // out-of-range timer.
            wanted.put(s, wantedState(s, nowMillis));
        }

        // 2. remplissage arbitre du budget
        List<ScreenSnapshot> ranked = new ArrayList<>(wanted.keySet());
        // Sorted before the loop changes alive, so effectiveDistance stays stable while sorting.
        Collections.sort(ranked, priority(wanted));

        List<LifecycleDecision> decisions = new ArrayList<>(ranked.size());
        int liveCount = 0;
        int creations = 0;
        for (ScreenSnapshot s : ranked) {
            ScreenLifecycleState state = wanted.get(s);

            if (state.isAlive()) {
                // un ecran manipule depasse le budget
                boolean withinBudget = liveCount < config.maxLiveBrowsers || s.interacting();
                boolean existing = alive.contains(s.id());
                // Existing browsers are exempt from the creation cap. With the default of 1, at
                // most one new browser appears per evaluation; the others get UNLOADED and compete
                // again next time. The cap also applies to a newly interacting screen.
                boolean canCreate = existing || creations < config.maxCreationsPerEvaluation;
                if (withinBudget && canCreate) {
                    liveCount += 1;
                    if (!existing) {
                        creations += 1;
                    }
                } else {
                    state = ScreenLifecycleState.UNLOADED;
                }
            }

            if (state.isAlive()) {
                alive.add(s.id());
            } else {
                alive.remove(s.id());
                // Resetting the timer means a later revival gets the full delay again.
                outOfRangeSince.remove(s.id());
            }
            decisions.add(new LifecycleDecision(s.id(), state, frameRate(state), volume(s, state)));
        }
        // Decisions come in ranking order, not input order.
        return decisions;
    }

    /** Etat prefere par un ecran pris isolement */
    private ScreenLifecycleState wantedState(ScreenSnapshot s, long now) {
        if (s.interacting() || s.lookedAt()) {
            outOfRangeSince.remove(s.id());
            return ScreenLifecycleState.ACTIVE;
        }

        boolean wasAlive = alive.contains(s.id());
        // Hysteresis only applies to a live screen. With the defaults, a new screen loads up to 48
        // and a live one stays up to 52.
        double limit = config.unloadDistance + (wasAlive ? config.unloadHysteresis : 0);

        // keepAlive ignores distance, but it still needs visibleDistance and inView to be VISIBLE.
        if (s.keepAlive() || s.distance() <= limit) {
            outOfRangeSince.remove(s.id());
            if (s.inView() && s.distance() <= config.visibleDistance) {
                return ScreenLifecycleState.VISIBLE;
            }
            return ScreenLifecycleState.HIDDEN;
        }

        // au-dela du seuil : un ecran jamais vivant n'a rien a perdre, un vivant gagne un sursis
        if (!wasAlive) {
            return ScreenLifecycleState.UNLOADED;
        }
        Long since = outOfRangeSince.get(s.id());
        if (since == null) {
            outOfRangeSince.put(s.id(), now);
            since = now;
        }
        // With the 10 s default, a live screen stays HIDDEN for 10 s past its limit and then gets
        // UNLOADED. A delay of 0 unloads it on the first evaluation past the limit.
        return now - since >= config.unloadDelayMillis ? ScreenLifecycleState.UNLOADED : ScreenLifecycleState.HIDDEN;
    }

    /** Ordre de candidature au budget */
    private Comparator<ScreenSnapshot> priority(Map<ScreenSnapshot, ScreenLifecycleState> wanted) {
        return new Comparator<ScreenSnapshot>() {
            @Override
            public int compare(ScreenSnapshot a, ScreenSnapshot b) {
                int c = Boolean.compare(b.interacting(), a.interacting());
                if (c != 0) {
                    return c;
                }
                c = Boolean.compare(b.lookedAt(), a.lookedAt());
                if (c != 0) {
                    return c;
                }
                c = Boolean.compare(b.keepAlive(), a.keepAlive());
                if (c != 0) {
                    return c;
                }
                // ACTIVE, puis VISIBLE, puis HIDDEN
                c = wanted.get(a).compareTo(wanted.get(b));
                if (c != 0) {
                    return c;
                }
                // With the default bonus of 4, a live screen at 34 ranks as 30, ahead of a new one
                // at 31.
                c = Double.compare(effectiveDistance(a), effectiveDistance(b));
                if (c != 0) {
                    return c;
                }
                // The id tiebreak makes the order total and repeatable.
                return Long.compare(a.id(), b.id());
            }
        };
    }

    /** Distance utilisee pour le classement : un ecran deja vivant est favorise */
    private double effectiveDistance(ScreenSnapshot s) {
        return alive.contains(s.id())
                ? s.distance() - config.aliveBonusDistance
                : s.distance();
    }

    private int frameRate(ScreenLifecycleState state) {
        switch (state) {
            case ACTIVE:
                return config.activeFrameRate;
            case VISIBLE:
                return config.visibleFrameRate;
            case HIDDEN:
                // The HIDDEN rate is fixed and not configurable.
                return 1;
            default:
                return 0;
        }
    }

    private double volume(ScreenSnapshot s, ScreenLifecycleState state) {
        if (!state.isAlive()) {
            return 0;
        }
        // Linear falloff: with audioDistance 30, distance 15 gives 0.5 and distance 20 gives 0.33.
        double v = 1 - s.distance() / config.audioDistance;
        if (v <= 0) {
            return 0;
        }
        // arrondi a 2 decimales
        return Math.round(Math.min(1, v) * 100) / 100.0;
    }
}

package dev.mitatix.webdisplays.core.rules;

import dev.mitatix.webdisplays.core.screen.ScreenUrls;

import java.util.Locale;
import java.util.UUID;

/**
 * Pure (Minecraft-free) policy: who may drive a screen and which URLs a screen refuses.
 */
public final class ScreenRules {
    private ScreenRules() {}

    /** Maximum distance at which a player may still edit a screen; {@link #canEdit} compares its square. */
    public static final double MAX_EDIT_DISTANCE = 10.0D;

    /**
     * Whether a player may change or destroy a screen. The player must be within {@link #MAX_EDIT_DISTANCE};
     * within range, operators may always edit, others only if they own the screen or it is unowned.
     *
     * @param ownerUuid    the screen owner, or null for unowned screens (anyone within range may edit)
     * @param playerUuid   the requesting player
     * @param isOperator   whether the player is an operator
     * @param distanceSqr  squared distance from the player to the screen
     */
    public static boolean canEdit(UUID ownerUuid, UUID playerUuid, boolean isOperator, double distanceSqr) {
        // The distance check runs before the operator check, so operators are also bound by range.
        // It compares squares: a distanceSqr of exactly 100 (10 blocks) still passes.
        if (distanceSqr > MAX_EDIT_DISTANCE * MAX_EDIT_DISTANCE) return false;
        if (isOperator) return true;
        return ownerUuid == null || ownerUuid.equals(playerUuid);
    }

    /** Schemes we refuse to set as a screen URL to avoid local-file / devtools abuse. */
    private static final String[] FORBIDDEN_SCHEMES = {
            "file", "chrome", "chrome-extension", "devtools", "view-source", "javascript", "jar"
    };

    /**
     * Whether a screen may be pointed at {@code url}. Rejects URLs using one of the forbidden
     * local-file and browser-internal schemes. Null and empty URLs are allowed (the screen is just blank).
     */
    public static boolean isUrlAllowed(String url) {
        // A null URL, or one that is blank after trimming, leaves the screen empty and is always
        // allowed.
        if (url == null) return true;
        String trimmed = url.trim();
        if (trimmed.isEmpty()) return true;

        // If ScreenUrls.scheme finds no scheme, the prefix test below is used instead, so a
        // forbidden "name:" prefix is still refused.
        String scheme = ScreenUrls.scheme(trimmed);
        if (scheme == null) {
            // No scheme detected: still reject anything starting with a forbidden "scheme:" prefix.
            String lower = trimmed.toLowerCase(Locale.ROOT);
            for (String bad : FORBIDDEN_SCHEMES) {
                if (lower.startsWith(bad + ":")) return false;
            }
            return true;
        }
        for (String bad : FORBIDDEN_SCHEMES) {
            if (bad.equals(scheme)) return false;
        }
        return true;
    }
}

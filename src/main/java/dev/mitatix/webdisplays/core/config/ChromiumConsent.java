package dev.mitatix.webdisplays.core.config;

import java.util.Locale;

/**
 * The player's choice about downloading Chromium. key is the exact text stored in the config file.
 */
public enum ChromiumConsent {
    /** (Re)demander au prochain affichage d'une vraie page web. */
    ASK("ask"),

    /** Telecharger Chromium et naviguer. */
    ACCEPTED("accepted"),

    /** Pas de telechargement : images et GIF seulement, jamais de navigateur. */
    REFUSED("refused");

    private final String key;

    ChromiumConsent(String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }

    /** Valeur de configuration a tolerance : tout ce qui n'est pas explicite = ASK. */
    public static ChromiumConsent parse(String value) {
        if (value != null) {
            // Trimmed and lowercased with Locale.ROOT so " Accepted " matches in any locale. Null,
            // empty or unknown text falls through to ASK.
            String v = value.trim().toLowerCase(Locale.ROOT);
            for (ChromiumConsent c : values()) {
                if (c.key.equals(v)) {
                    return c;
                }
            }
        }
        return ASK;
    }
}

package dev.mitatix.webdisplays.core.browser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Choix de la langue des pages web a partir de la langue du jeu.
 *
 * <p>La langue du jeu est traduite en header {@code Accept-Language} ; a
 * defaut, la locale de la JVM est utilisee, puis l'anglais.
 */
public final class BrowserLanguage {

    private BrowserLanguage() { }

    private static final Set<String> LANGUAGES =
            new HashSet<String>(Arrays.asList(Locale.getISOLanguages()));
    private static final Set<String> COUNTRIES =
            new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

    /** Langues a code de 3 lettres acceptees en plus des codes a 2 lettres. */
    private static final Set<String> THREE_LETTER =
            new HashSet<String>(Arrays.asList("fil", "ast", "haw", "nds", "yue", "szl"));

    private static final String FALLBACK = "en-US,en";

    /**
     * Header {@code Accept-Language} correspondant a la langue du jeu,
     * sinon a la locale de la JVM, sinon a l'anglais.
     */
    public static String acceptLanguages(String gameLanguage) {
        String list = fromCode(gameLanguage);
        if (list != null) {
            return list;
        }
        Locale system = Locale.getDefault();
        // Rebuilds the JVM locale in the game's format: language "fr" and country "FR" give
        // "fr_FR".
        list = fromCode(system.getLanguage() + "_" + system.getCountry());
        return list != null ? list : FALLBACK;
    }

    /** Tag primaire d'un header {@code Accept-Language} : {@code fr-FR,fr,en} -> {@code fr-FR}. */
    public static String primaryTag(String acceptLanguages) {
        int comma = acceptLanguages.indexOf(',');
        return comma < 0 ? acceptLanguages : acceptLanguages.substring(0, comma);
    }

    /**
     * Traduit un code de locale du jeu ({@code fr_fr}, {@code en_US},
     * {@code lzh}...) en header {@code Accept-Language} : la langue
     * exacte d'abord, puis les replis sur l'anglais. {@code null} si la
     * langue n'est pas reconnue.
     */
    static String fromCode(String code) {
        if (code == null) {
            return null;
        }
        // A string of only separators, such as "_", splits into no parts. Trailing empty parts are
        // dropped, so "fr_" yields just "fr".
        String[] parts = code.trim().split("[_-]");
        if (parts.length == 0) {
            return null;
        }
        String lang = parts[0].toLowerCase(Locale.ROOT);
        // lzh is neither a two-letter code nor in THREE_LETTER, so it is mapped here, before the
        // known-language check.
        if (lang.equals("lzh")) {
            return build("zh", "TW");
        }
        // Two-letter ISO codes are accepted, plus only the listed three-letter ones. Other
        // three-letter ISO codes are refused.
        boolean known = (lang.length() == 2 && LANGUAGES.contains(lang)) || THREE_LETTER.contains(lang);
        if (!known) {
            return null;
        }
        String region = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
        // An unknown region is dropped rather than rejected: "fr_xx" gives "fr,en-US,en".
        return build(lang, COUNTRIES.contains(region) ? region : "");
    }

    /**
     * ("fr", "FR") gives "fr-FR,fr,en-US,en"; ("en", "") gives just "en".
     */
    private static String build(String lang, String region) {
        List<String> tags = new ArrayList<String>();
        if (!region.isEmpty()) {
            tags.add(lang + "-" + region);
        }
        tags.add(lang);
        // English gets no English fallback appended, so no tag is repeated.
        if (!lang.equals("en")) {
            tags.add("en-US");
            tags.add("en");
        }
        StringBuilder sb = new StringBuilder();
        for (String t : tags) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(t);
        }
        return sb.toString();
    }
}

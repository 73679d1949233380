/*
 * Static URL helpers. scheme finds a scheme by scanning characters by hand. normalize builds on it
 * to send bare addresses to https, and looksLikeImage normalizes first and then tests the
 * extension before any query or fragment.
 */
package dev.mitatix.webdisplays.core.screen;

import java.util.Locale;

/**
 * URL helpers shared by the rules, the screen state and the clients.
 */
public final class ScreenUrls {
    private ScreenUrls() {}

    /** Page shown by a screen without URL. */
    public static final String BLANK = "about:blank";

    /** Extensions of the formats the image decoder reads. */
    private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp" };

    /**
     * The lowercase scheme of {@code url}, or null if it has none. A "host:port" start such as
     * {@code localhost:8080} is no scheme.
     */
    public static String scheme(String url) {
        if (url == null) return null;
        String s = url.trim();
        int colon = s.indexOf(':');
        // No colon, a colon in first place, or a first character that is not a letter means no
        // scheme, as with "1a:b".
        if (colon <= 0 || !Character.isLetter(s.charAt(0))) return null;
        for (int i = 1; i < colon; i++) {
            char c = s.charAt(i);
            // Scheme characters are limited to letters, digits, '+', '-' and '.', so "a b:c" has
            // no scheme.
            if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') return null;
        }
        // Only digits up to the path, the query or the end make a port.
        int end = colon + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
        // "localhost:8080/x" has digits followed by '/', so it returns null. "mailto:x" has no
        // digits, so its scheme is "mailto". "host:80abc" has digits followed by 'a', so its
        // scheme is "host".
        if (end > colon + 1 && (end == s.length() || "/?#".indexOf(s.charAt(end)) >= 0)) return null;
        return s.substring(0, colon).toLowerCase(Locale.ROOT);
    }

    /**
     * The URL as handed to browsers and to the image service: trimmed, blank when empty, and
     * https when typed without a scheme ({@code example.com} gives {@code https://example.com}).
     */
    public static String normalize(String url) {
        String s = url == null ? "" : url.trim();
        // Null, empty and whitespace-only input all become the blank page.
        if (s.isEmpty()) return BLANK;
        return scheme(s) == null ? "https://" + s : s;
    }

    /** Whether the path of an http(s) URL ends with an image extension, query and fragment ignored. */
    public static boolean looksLikeImage(String url) {
        String s = normalize(url);
        String scheme = scheme(s);
        // The blank page and every scheme other than http and https are rejected here.
        if (!"http".equals(scheme) && !"https".equals(scheme)) return false;
        int cut = s.length();
        int q = s.indexOf('?');
        int h = s.indexOf('#');
        if (q >= 0) cut = q;
        if (h >= 0 && h < cut) cut = h;
        String path = s.substring(0, cut).toLowerCase(Locale.ROOT);
        for (String ext : IMAGE_EXTENSIONS) {
            if (path.endsWith(ext)) return true;
        }
        return false;
    }
}

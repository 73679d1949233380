/*
 * Checks BrowserLanguage: mapping game language codes to Accept-Language lists, extracting the
 * first tag, refusing unknown codes, and falling back to the JVM default locale and then to
 * English.
 */
package dev.mitatix.webdisplays.core.browser;

import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class BrowserLanguageTest {

    @Test
    void gameLanguageBecomesAcceptLanguage() {
        // The region is upper-cased and followed by the bare language, then en-US and en. For
        // en_GB, "en" already ends the list, so no en-US is added.
        assertEquals("fr-FR,fr,en-US,en", BrowserLanguage.acceptLanguages("fr_fr"));
        assertEquals("en-GB,en", BrowserLanguage.acceptLanguages("en_GB"));
        // The unknown region "xx" is dropped, and only the language tag is kept ahead of the
        // English fallback.
        assertEquals("de,en-US,en", BrowserLanguage.acceptLanguages("de_xx"));
        assertEquals("fil-PH,fil,en-US,en", BrowserLanguage.acceptLanguages("fil_ph"));
        assertEquals("zh-TW,zh,en-US,en", BrowserLanguage.acceptLanguages("lzh"));
        assertEquals("fr-FR", BrowserLanguage.primaryTag("fr-FR,fr,en-US,en"));
        assertEquals("en", BrowserLanguage.primaryTag("en"));
    }

    @Test
    void unknownCodesAreRefused() {
        assertNull(BrowserLanguage.fromCode(null));
        assertNull(BrowserLanguage.fromCode("_"));
        assertNull(BrowserLanguage.fromCode("qq_QQ"));
        assertNull(BrowserLanguage.fromCode("deu_de"));
    }

    @Test
    void unknownGameLanguageFallsBackToJvmThenEnglish() {
        // The default locale is global to the JVM, so it is saved and restored in finally to keep
        // other tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertEquals("de-DE,de,en-US,en", BrowserLanguage.acceptLanguages("qq_qq"));
            Locale.setDefault(Locale.ROOT);
            assertEquals("en-US,en", BrowserLanguage.acceptLanguages(null));
        } finally {
            Locale.setDefault(saved);
        }
    }
}

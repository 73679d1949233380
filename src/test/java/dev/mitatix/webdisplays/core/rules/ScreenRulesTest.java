/*
 * Pins the edit and URL rules of ScreenRules with boundary cases: who may edit at which distance,
 * and which URLs are refused by their leading scheme rather than by text found anywhere in them.
 */
package dev.mitatix.webdisplays.core.rules;

import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenRulesTest {

    private final UUID owner = UUID.randomUUID();
    private final UUID other = UUID.randomUUID();

    @Test
    void ownerOrOperatorWithinTenBlocks() {
        // The last argument behaves as a squared distance against 100, ten blocks squared: exactly
        // 100 passes and 100.01 fails.
        assertTrue(ScreenRules.canEdit(owner, owner, false, 100));
        assertFalse(ScreenRules.canEdit(owner, owner, false, 100.01));
        assertFalse(ScreenRules.canEdit(owner, other, false, 4));
        // A null owner lets anyone edit, while the operator flag lets a non-owner edit only in
        // range, so 121 (eleven blocks squared) still fails.
        assertTrue(ScreenRules.canEdit(null, other, false, 4));
        assertTrue(ScreenRules.canEdit(owner, other, true, 4));
        assertFalse(ScreenRules.canEdit(owner, other, true, 121));
    }

    @Test
    void localAndBrowserInternalUrlsAreRefused() {
        assertTrue(ScreenRules.isUrlAllowed(null));
        assertTrue(ScreenRules.isUrlAllowed("  "));
        // Only the leading scheme counts, so "file:" inside an https path is allowed, while a
        // leading space or capitals do not hide "javascript".
        assertTrue(ScreenRules.isUrlAllowed("https://example.com/file:x"));
        assertTrue(ScreenRules.isUrlAllowed("example.com"));
        assertFalse(ScreenRules.isUrlAllowed("file:///etc/passwd"));
        assertFalse(ScreenRules.isUrlAllowed(" JavaScript:alert(1)"));
        assertFalse(ScreenRules.isUrlAllowed("javascript:0")); // read as host:port, no scheme
        assertFalse(ScreenRules.isUrlAllowed("view-source:https://example.com"));
        assertFalse(ScreenRules.isUrlAllowed("chrome://settings"));
        assertFalse(ScreenRules.isUrlAllowed("devtools://devtools/bundled/inspector.html"));
        assertFalse(ScreenRules.isUrlAllowed("jar:file:/tmp/a.jar!/x.html"));
    }
}

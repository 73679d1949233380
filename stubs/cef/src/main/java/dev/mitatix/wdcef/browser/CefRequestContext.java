// Stand-in for the embedded Chromium binding's request context: the global one and its preferences.
package dev.mitatix.wdcef.browser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CefRequestContext {

    private static final CefRequestContext GLOBAL = new CefRequestContext();

    private final Map<String, Object> preferences = new ConcurrentHashMap<String, Object>();

    public static CefRequestContext getGlobalContext() {
        return GLOBAL;
    }

    /** @return null once set, or the reason it was refused */
    public String setPreference(String name, Object value) {
        if (name == null || name.isEmpty() || value == null) {
            return "preference invalide";
        }
        preferences.put(name, value);
        return null;
    }

    public Object getPreference(String name) {
        return preferences.get(name);
    }
}

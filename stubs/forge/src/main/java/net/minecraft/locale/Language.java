// Stand-in for the game's language table: en_us.json of the loaded mods, read from the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> STRINGS = new ConcurrentHashMap<>();

    static {
        // The one string of the game's own language file that the mod uses.
        STRINGS.put("gui.done", "Done");
    }

    private Language() {}

    /** Loads assets/{namespace}/lang/en_us.json, as the game does for each loaded mod. */
    public static void load(ClassLoader loader, String namespace) {
        // Only en_us is read here, whatever language the options select; the game also loads the
        // chosen language's file over it.
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> map = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            STRINGS.putAll(map);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The translation of a key, or the key itself when no file has it. */
    public static String get(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}

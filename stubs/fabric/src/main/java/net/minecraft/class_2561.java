// Stand-in for Minecraft's text component (intermediary class_2561): a literal, or a translation key
// and its arguments resolved through the en_us lang files on the classpath.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_2561 implements class_5348 {
  private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
  private static final Map<String, Map<String, String>> LANG = new HashMap<>();

  final String key;
  final Object[] args;
  final boolean literal;

  class_2561(String key, Object[] args, boolean literal) {
    this.key = key;
    this.args = args;
    this.literal = literal;
  }

  public static class_5250 method_43471(String key) {
    return new class_5250(key, null, false);
  }

  public static class_5250 method_43469(String key, Object... args) {
    return new class_5250(key, args, false);
  }

  public static class_5250 method_43473() {
    return of("");
  }

  public static class_5250 of(String literal) {
    return new class_5250(literal, null, true);
  }

  @Override
  public String getString() {
    if (literal) {
      return key;
    }
    String pattern = translate(key);
    if (args == null || args.length == 0) {
      return pattern;
    }
    Object[] shown = new Object[args.length];
    for (int i = 0; i < args.length; i++) {
      shown[i] = args[i] instanceof class_5348 t ? t.getString() : String.valueOf(args[i]);
    }
    // String.format accepts any Java format specifier here, such as %d, while Minecraft's
    // translatable text accepts only %s, %n$s and %%.
    try {
      return String.format(Locale.ROOT, pattern, shown);
    } catch (IllegalFormatException e) {
      return pattern;
    }
  }

  @Override
  public String toString() {
    return getString();
  }

  /** Looks the key up in the lang file of every namespace the key names, then in minecraft's. */
  private static synchronized String translate(String key) {
    String[] parts = (key + ".minecraft").split("\\.");
    for (String namespace : parts) {
      String value = LANG.computeIfAbsent(namespace, class_2561::load).get(key);
      if (value != null) {
        return value;
      }
    }
    return key;
  }

  private static Map<String, String> load(String namespace) {
    Map<String, String> map = new HashMap<>();
    // Only the en_us file is read, whatever language the options name, while Minecraft uses the
    // selected language and falls back to en_us.
    String path = "assets/" + namespace + "/lang/en_us.json";
    try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
      if (in != null) {
        Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
          map.put(unescape(m.group(1)), unescape(m.group(2)));
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Unreadable " + path, e);
    }
    return map;
  }

  private static String unescape(String s) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        out.append(c);
        continue;
      }
      char n = s.charAt(++i);
      switch (n) {
        case 'n' -> out.append('\n');
        case 't' -> out.append('\t');
        case 'u' -> {
          out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
          i += 4;
        }
        default -> out.append(n);
      }
    }
    return out.toString();
  }
}

// Stand-in for Minecraft's client (intermediary class_310): the open screen, level, player, options,
// HUD, camera, mouse, window, texture manager and render buffers the client code reads.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public class class_310 {
  private static final class_310 INSTANCE = new class_310();

  public class_437 field_1755;
  public class_1937 field_1687;
  public class_1657 field_1724;
  public class_239 field_1765;
  public final Options field_1690 = new Options();
  public final Hud field_1705 = new Hud();
  public final GameRenderer field_1773 = new GameRenderer();
  public final Mouse field_1729 = new Mouse();
  public final class_327 font = new class_327();
  /** GLFW modifier bits of the keys held down (1 shift, 2 control, 4 alt). */
  public int heldModifiers;
  private final Window window = new Window();
  private final TextureManager textures = new TextureManager();
  private final Buffers buffers = new Buffers();

  public static class_310 method_1551() {
    return INSTANCE;
  }

  /** Closes the open screen and shows {@code screen} (null for none). */
  public void method_1507(class_437 screen) {
    class_437 old = field_1755;
    field_1755 = screen;
    if (old != null) {
      old.method_25432();
    }
    if (screen != null) {
      // The screen always gets half the framebuffer size, while Minecraft passes the scaled window
      // size, which depends on the GUI scale.
      screen.init(this, window.width / 2, window.height / 2);
    }
  }

  public boolean method_1493() {
    // Any open screen that pauses counts here, while Minecraft pauses only when a single-player
    // integrated server is running.
    return field_1755 != null && field_1755.method_25421();
  }

  public TextureManager method_1531() {
    return textures;
  }

  public Window method_22683() {
    return window;
  }

  public Buffers method_22940() {
    return buffers;
  }

  /** Stand-in for the game options: language, field of view and sound volumes. */
  public static final class Options {
    public String field_1883 = "en_us";
    private final Option<Integer> fov = new Option<>(70);

    public Option<Integer> method_41808() {
      return fov;
    }

    /** Every volume slider stands at 100%. */
    public float method_1630(class_3419 category) {
      return 1.0f;
    }
  }

  /** Stand-in for one option value. */
  public static final class Option<T> {
    private final T value;

    Option(T value) {
      this.value = value;
    }

    public T method_41753() {
      return value;
    }
  }

  /** Stand-in for the in-game HUD: the overlay messages shown. */
  public static final class Hud {
    public final List<String> overlayMessages = new ArrayList<>();

    public void method_1758(class_2561 message, boolean tinted) {
      overlayMessages.add(message.getString());
    }
  }

  /** Stand-in for the game renderer, which owns the camera. */
  public static final class GameRenderer {
    private final Camera camera = new Camera();

    public Camera method_19418() {
      return camera;
    }
  }

  /** Stand-in for the camera: where it is and where it looks. */
  public static final class Camera {
    private class_243 pos = class_243.field_1353;
    private Vector3f look = new Vector3f(0, 0, 1);

    /** Puts the camera at the player's eyes, looking where the player looks. */
    public void update(class_1657 player) {
      pos = player.method_5836(1);
      class_243 dir = player.method_5828(1);
      look = new Vector3f((float) dir.field_1352, (float) dir.field_1351, (float) dir.field_1350);
    }

    public class_243 method_19326() {
      return pos;
    }

    public Vector3f method_19335() {
      return look;
    }
  }

  /** Stand-in for the mouse: the cursor position in window pixels. */
  public static final class Mouse {
    public double x;
    public double y;

    public double method_1603() {
      return x;
    }

    public double method_1604() {
      return y;
    }
  }

  /** Stand-in for the game window: its framebuffer size. */
  public static final class Window {
    public int width = 854;
    public int height = 480;

    public int method_4480() {
      return width;
    }

    public int method_4507() {
      return height;
    }
  }

  /** Stand-in for the texture manager: textures by identifier; destroying one frees its GL texture. */
  public static final class TextureManager {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
      class_1044 old = textures.put(id, texture);
      if (old != null && old != texture) {
        old.close();
      }
      texture.method_4625(null);
    }

    public void method_4615(class_2960 id) {
      class_1044 texture = textures.remove(id);
      if (texture != null) {
        texture.close();
      }
    }

    public class_1044 get(class_2960 id) {
      return textures.get(id);
    }

    public int size() {
      return textures.size();
    }
  }

  /** Stand-in for the client's render buffers. */
  public static final class Buffers {
    private final class_4597.class_4598 entityVertices = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
      return entityVertices;
    }
  }
}

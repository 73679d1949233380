package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.browser.BrowserLanguage;
import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.browser.ScreenBrowserManager;
import dev.mitatix.webdisplays.core.image.DecodedImage;
import dev.mitatix.webdisplays.core.image.ImageService;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.core.input.Platform;
import dev.mitatix.webdisplays.core.lifecycle.LifecyclePolicy;
import dev.mitatix.webdisplays.core.lifecycle.ScreenSnapshot;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenResolution;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.core.screen.ScreenUrls;
import dev.mitatix.webdisplays.neoforge.WebDisplaysMod;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Tracks the screens around and mirrors them into the core. It keeps one web texture per screen,
 * holds image handles for image screens, and periodically feeds the core's browser lifecycle with
 * each screen's distance, visibility and interaction state. Also does the raycasting to know what
 * the player is looking at and on which pixel of the screen.
 */
public final class ClientScreens {

  private static final double POINT_DISTANCE = 24.0;
  private static final double CLICK_DISTANCE = 8.0;
  /** The one translator from NeoForge input events to core models. */
  public static final InputModel INPUT = new InputModel(Platform.current());

  private static LifecyclePolicy policy;
  private static final ImageService IMAGES = ImageService.createDefault();
  private static ScreenBrowserManager browsers;
  /**
   * Keyed by entity id. Entries are created lazily (also by webTexture) and dropped once their
   * entity is no longer rendered.
   */
  private static final Map<Integer, Entry> ENTRIES = new HashMap<>();
  /** One GL texture per distinct loaded image url; screens sharing it reuse it. Render thread. */
  private static final Map<String, ImageTextureRef> IMAGE_TEXTURES = new HashMap<>();
  private static int tickCounter;

  static {
    // Evicted images free their GL texture on the render thread.
    IMAGES.setEvictionListener((url, image) -> RenderSystem.recordRenderCall(() -> releaseImageTexture(url)));
  }

  public record Hit(ScreenEntity screen, int pixelX, int pixelY, double distance) {}

  /** Per-screen client state, tied to its lifecycle. */
  private static final class Entry {
    ResourceLocation webLocation;
    WebTexture webTexture;
    ImageService.Handle image;
  }

  private ClientScreens() {}

  /** Per client tick: syncs the browser language, refreshes the hover and updates the screens. */
  public static void tick() {
    Minecraft mc = Minecraft.getInstance();
    // Keep the game language browsing in sync (the options can change at runtime).
    String language = mc.options.languageCode;
    // gameLanguage starts null, so the first tick always sends the languages.
    if (!language.equals(gameLanguage)) {
      gameLanguage = language;
      NativeBootstrap.SERVICE.setLanguages(BrowserLanguage.acceptLanguages(language));
    }
    // The language sync above also runs with no world loaded, for example on the title screen.
    if (mc.level == null || mc.player == null) {
      return;
    }
    // While a GUI is open the last hover is kept, not recomputed.
    if (mc.screen == null) {
      hover = raycastCrosshair(mc);
    }
    // No hover moves are sent while any screen is open in the interaction overlay.
    if (hover != null && interactingId == null && hover.screen().state().effectiveMode() == ScreenMode.WEB) {
      ScreenBrowser b = browserFor(hover.screen().getId());
      if (b != null) {
        b.sendMouseMove(hover.pixelX(), hover.pixelY(), INPUT.mouseFlags(0));
      }
    }
    // Post-increment runs the update on ticks 0, 5, 10 and so on. Wrap-around of the counter still
    // hits multiples of 5.
    if (tickCounter++ % 5 == 0) { // ~4 times a second is plenty for lifecycle and discovery
      updateScreens(mc);
    }
    // While web pages can't be shown, re-send the hint once a second when hovering a web screen.
    if (hover != null
        && hover.screen().state().effectiveMode() == ScreenMode.WEB
        && (!NativeBootstrap.SERVICE.isReady() || !NativeBootstrap.webEnabled())
        && tickCounter % 20 == 0) {
      mc.gui.setOverlayMessage(NativeBootstrap.hoverMessage(), false);
    }
  }

  private static String gameLanguage;

  private static void updateScreens(Minecraft mc) {
    boolean web = NativeBootstrap.webEnabled();
    // Turning web off closes every browser. A new manager is built once web is on again and the
    // service is ready.
    if (!web && browsers != null) {
      browsers.closeAll();
      browsers = null;
    }
    if (web && browsers == null && NativeBootstrap.SERVICE.isReady()) {
      // The policy survives browser managers and is reset only by applySettings.
      if (policy == null) {
        policy = new LifecyclePolicy(ClientSettings.get().lifecycle());
      }
      browsers = ScreenBrowserManager.forService(policy, NativeBootstrap.SERVICE);
    }

    Camera camera = mc.gameRenderer.getMainCamera();
    Vec3 eye = camera.getPosition();
    Vector3f lf = camera.getLookVector();
    Vec3 look = new Vec3(lf.x(), lf.y(), lf.z());
    // Half-angle of the view cone. At fov 70: 70 * 1.2 = 84, halved to 42, plus 15 margin = 57
    // degrees, cos ≈ 0.545. The 170 cap keeps the angle below 100.
    double viewCos =
        Math.cos(Math.toRadians(Math.min(170.0, mc.options.fov().get() * 1.2) / 2.0 + 15.0));
    // Paused means silent. Otherwise master times blocks, e.g. 0.5 * 0.8 = 0.4.
    double volumeScale = mc.isPaused() ? 0.0
        : mc.options.getSoundSourceVolume(SoundSource.MASTER) * mc.options.getSoundSourceVolume(SoundSource.BLOCKS);

    Set<Integer> present = new HashSet<>();
    List<ScreenBrowserManager.ScreenView> views = new ArrayList<>();
    for (Entity e : mc.level.entitiesForRendering()) {
      if (!(e instanceof ScreenEntity screen)) {
        continue;
      }
      int id = screen.getId();
      present.add(id);
      ScreenState state = screen.state();
      Entry entry = ENTRIES.computeIfAbsent(id, k -> new Entry());

      // Image screens add no view, so the browser manager never sees them.
      if (state.effectiveMode() == ScreenMode.IMAGE) {
        // Image screen: the core loads and caches the image; we just hold a handle.
        String url = ScreenUrls.normalize(state.url());
        // The handle is re-acquired only when the normalized url changes, and the old one is
        // released first so acquire and release stay paired.
        if (entry.image == null || !entry.image.url().equals(url)) {
          if (entry.image != null) {
            entry.image.release();
          }
          entry.image = IMAGES.acquire(url);
        }
        continue;
      }
      // A screen leaving image mode gives up its image handle.
      if (entry.image != null) {
        entry.image.release();
        entry.image = null;
      }

      Vec3 center = screen.position();
      // Distance is measured to the screen edge and clamped at 0. For a 4x2 screen whose centre is
      // 5 away: radius 2, distance 3.
      double radius = Math.max(state.width(), state.height()) / 2.0;
      Vec3 toScreen = center.subtract(eye);
      double distance = Math.max(0.0, toScreen.length() - radius);
      // Within 2 blocks a screen always counts as in view, whatever the look direction.
      boolean inView = distance < 2.0 || toScreen.normalize().dot(look) > viewCos;
      boolean lookedAt = hover != null && hover.screen().getId() == id;
      boolean interacting = interactingId != null && interactingId == id;
      views.add(new ScreenBrowserManager.ScreenView(
          new ScreenSnapshot(id, distance, inView, lookedAt, interacting, state.keepAlive()),
          ScreenUrls.normalize(state.url()),
          ScreenResolution.of(state),
          state.volume() / 100.0 * volumeScale));
    }
    // Without a manager the views are built but discarded.
    if (browsers != null) {
      browsers.update(views, Util.getMillis());
    }

    // Drop state for the screens that despawned.
    Iterator<Map.Entry<Integer, Entry>> it = ENTRIES.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<Integer, Entry> e = it.next();
      // The entity is gone: its textures and image handle are released before the entry is
      // removed.
      if (!present.contains(e.getKey())) {
        release(e.getValue());
        it.remove();
      }
    }
  }

  /**
   * Upload the screen's web frame and return its texture, or null if there is no web frame to
   * show yet.
   */
  public static ResourceLocation webTexture(ScreenEntity screen) {
    // This can create the entry before updateScreens has seen the screen.
    Entry entry = ENTRIES.computeIfAbsent(screen.getId(), k -> new Entry());
    ScreenBrowser browser = browserFor(screen.getId());
    if (browser != null) {
      // Registered once per entry. The path uses the entity id, so it is unique among live
      // screens.
      if (entry.webTexture == null) {
        entry.webTexture = new WebTexture();
        entry.webLocation = ResourceLocation.fromNamespaceAndPath(
            WebDisplaysMod.MOD_ID, "screen/" + screen.getId());
        Minecraft.getInstance().getTextureManager().register(entry.webLocation, entry.webTexture);
      }
      browser.upload(entry.webTexture);
    }
    // Null until a first frame has been uploaded, even when a browser exists.
    return entry.webTexture != null && entry.webTexture.hasImage() ? entry.webLocation : null;
  }

  /** Result of binding the shared texture for a screen's current image. */
  public record ImageTextureRefView(ResourceLocation location, int width, int height) {}

  /**
   * Bind the screen's current image as a GL texture, or null if it has no ready image yet.
   * The texture is updated with the current time on each call.
   */
  public static ImageTextureRefView imageTexture(ScreenEntity screen) {
    Entry entry = ENTRIES.get(screen.getId());
    if (entry == null || entry.image == null) {
      return null;
    }
    DecodedImage image = entry.image.image();
    if (image == null) {
      return null;
    }
    String url = entry.image.url();
    ImageTextureRef ref = IMAGE_TEXTURES.get(url);
    // Identity comparison: a url whose decoded image was replaced gets a fresh texture.
    if (ref == null || ref.texture.image() != image) {
      // New url, or a different decoded image now backs it.
      if (ref != null) {
        releaseImageTexture(url);
      }
      ImageTexture texture = new ImageTexture(image);
      // The suffix is the map size at creation, so re-creating a texture for the same url yields a
      // new location.
      ResourceLocation location =
          ResourceLocation.fromNamespaceAndPath(
              WebDisplaysMod.MOD_ID, "image/" + Integer.toHexString(url.hashCode()) + "_" + IMAGE_TEXTURES.size());
      Minecraft.getInstance().getTextureManager().register(location, texture);
      ref = new ImageTextureRef(location, texture);
      IMAGE_TEXTURES.put(url, ref);
    }
    ref.texture.update(Util.getMillis());
    return new ImageTextureRefView(ref.location, image.width(), image.height());
  }

  private static final class ImageTextureRef {
    final ResourceLocation location;
    final ImageTexture texture;

    ImageTextureRef(ResourceLocation location, ImageTexture texture) {
      this.location = location;
      this.texture = texture;
    }
  }

  /**
   * Does nothing for a url that has no texture.
   */
  private static void releaseImageTexture(String url) {
    ImageTextureRef ref = IMAGE_TEXTURES.remove(url);
    if (ref != null) {
      Minecraft.getInstance().getTextureManager().release(ref.location);
    }
  }

  /**
   * Fields are reset, so a reused entry registers a new web texture.
   */
  private static void release(Entry entry) {
    if (entry.image != null) {
      entry.image.release();
    }
    if (entry.webLocation != null) {
      Minecraft.getInstance().getTextureManager().release(entry.webLocation);
    }
    entry.image = null;
    entry.webTexture = null;
    entry.webLocation = null;
  }

  /** Expose browsers for input forwarding; null when the screen has none. */
  public static ScreenBrowser browserFor(int entityId) {
    return browsers != null ? browsers.getScreenBrowser(entityId) : null;
  }

  /** The nearest screen being looked at and the pixel on it, refreshed each tick while no GUI is open. */
  public static Hit hover() {
    return hover;
  }

  /** Hover present, within click distance and web mode: inputs must be routed to the page. */
  public static Hit clickableHover() {
    // Hover reaches POINT_DISTANCE (24), but clicks only reach CLICK_DISTANCE (8).
    return hover != null
        && hover.distance() <= CLICK_DISTANCE
        && hover.screen().state().effectiveMode() == ScreenMode.WEB
        ? hover
        : null;
  }

  private static Hit hover;
  // The screen open in the interaction overlay, if any (one at a time).
  private static Integer interactingId;
  private static Matrix4f interactionMatrix;
  private static float interactionHalfWidth;
  private static float interactionHalfHeight;

  public static void setInteracting(Integer entityId) {
    interactingId = entityId;
    interactionMatrix = null; // the renderer re-captures the matrices for the new screen
  }

  public static Integer interactingId() {
    return interactingId;
  }

  /** Capture the Minecraft matrices during rendering, for the interaction overlay raycast. */
  static void captureMatrices(
      ScreenEntity screen, Matrix4f pose, float halfWidth, float halfHeight) {
    // Only the matrices of the screen in the overlay are kept.
    if (interactingId == null || interactingId != screen.getId()) {
      return;
    }
    // Projection * modelview * pose maps screen-local coordinates to clip space. Its inverse
    // unprojects the cursor.
    interactionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix())
        .mul(RenderSystem.getModelViewMatrix())
        .mul(pose);
    interactionHalfWidth = halfWidth;
    interactionHalfHeight = halfHeight;
  }

  /**
   * Pixel under the cursor for the screen being interacted with: a full unprojection, valid
   * arbitrarily close, using the matrices from the last frame.
   */
  public static int[] pixelUnderCursor(ScreenEntity screen) {
    Matrix4f m = interactionMatrix;
    if (m == null) {
      return null;
    }
    Minecraft mc = Minecraft.getInstance();
    double mx = mc.mouseHandler.xpos();
    double my = mc.mouseHandler.ypos();
    // Window pixels to normalized device coordinates, with y flipped because window y grows
    // downward. With width 1920, x = 480 gives -0.5.
    float ndcX = (float) (2.0 * mx / mc.getWindow().getScreenWidth() - 1.0);
    float ndcY = (float) (1.0 - 2.0 * my / mc.getWindow().getScreenHeight());
    Matrix4f inverse = new Matrix4f(m).invert();
    Vector4f near = inverse.transform(new Vector4f(ndcX, ndcY, -1.0f, 1.0f));
    Vector4f far = inverse.transform(new Vector4f(ndcX, ndcY, 1.0f, 1.0f));
    // Perspective divide turns both points back into screen-local space.
    near.div(near.w);
    far.div(far.w);
    float dz = far.z - near.z;
    // A ray parallel to the screen plane has no intersection.
    if (Math.abs(dz) < 1e-6f) {
      return null;
    }
    float t = -near.z / dz; // z = 0 is the screen plane (relative space)
    float x = near.x + (far.x - near.x) * t;
    float y = near.y + (far.y - near.y) * t;
    // u and v run 0..1 across the screen, with v = 0 at the top edge. With halfWidth 1, x = 0.5
    // gives u = 0.75.
    double u = (x + interactionHalfWidth) / (2.0 * interactionHalfWidth);
    double v = (interactionHalfHeight - y) / (2.0 * interactionHalfHeight);
    // Can return null, the same way raycastCrosshair checks for.
    return ScreenResolution.of(screen.state()).toPixel(u, v);
  }

  private static Hit raycastCrosshair(Minecraft mc) {
    Vec3 origin = mc.player.getEyePosition(1.0F);
    Vec3 dir = mc.player.getViewVector(1.0F);
    Hit best = null;
    for (Entity e : mc.level.entitiesForRendering()) {
      if (!(e instanceof ScreenEntity screen)) {
        continue;
      }
      ScreenState state = screen.state();
      float[] half = ScreenGeometry.displayedHalfSize(state, 0, 0);
      double[] hit = ScreenGeometry.intersect(
          origin, dir, screen.position(), screen.facing(), half[0], half[1], POINT_DISTANCE);
      // The nearest hit wins. hit[2] is its distance and the first two values feed toPixel.
      if (hit != null && (best == null || hit[2] < best.distance())) {
        int[] px = ScreenResolution.of(state).toPixel(hit[0], hit[1]);
        if (px != null) {
          best = new Hit(screen, px[0], px[1], hit[2]);
        }
      }
    }
    return best;
  }

  /** Called when the settings change: closes the browsers so they reopen with the new values. */
  public static void applySettings() {
    if (browsers != null) {
      browsers.closeAll();
    }
    // Clearing the policy makes the next update rebuild it from the current lifecycle settings.
    browsers = null;
    policy = null;
  }

  public static void clear() {
    if (browsers != null) {
      browsers.closeAll();
    }
    for (Entry e : ENTRIES.values()) {
      release(e);
    }
    ENTRIES.clear();
    // The keys are copied because releaseImageTexture removes entries from the map.
    for (String url : new ArrayList<>(IMAGE_TEXTURES.keySet())) {
      releaseImageTexture(url);
    }
    hover = null;
    interactingId = null;
  }
}

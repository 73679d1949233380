package dev.mitatix.webdisplays.forge.client;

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
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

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
 * Client-side screen manager: browsers, image textures and the crosshair hover
 * for the loaded screen entities.
 */
public final class ClientScreens {
  /**
   * Hover reaches 24 blocks, farther than CLICK_DISTANCE (8), so mouse moves reach screens that
   * can't yet be clicked.
   */
  private static final double POINT_DISTANCE = 24.0;
  /** Maximum distance at which a screen can be clicked or opened. */
  private static final double CLICK_DISTANCE = 8.0;

  /** Input model for the running platform. */
  public static final InputModel INPUT = new InputModel(Platform.current());

  /** Lifecycle policy, built from the client settings when the browsers are created. */
  private static LifecyclePolicy policy;

  /**
   * One image cache keyed by url. Each entity holds its own handle and releases it.
   */
  private static final ImageService IMAGES = ImageService.createDefault();
  private static ScreenBrowserManager browsers;

  /**
   * Keyed by entity id. Entries are removed when the entity is no longer loaded, or on clear().
   */
  private static final Map<Integer, Entry> ENTRIES = new HashMap<>();

  private static final class Entry {
    ResourceLocation webLocation;
    WebTexture webTexture;
    ImageService.Handle image;
  }

  /**
   * Keyed by url, so screens showing the same image share one texture.
   */
  private static final Map<String, ImageTextureRef> IMAGE_TEXTURES = new HashMap<>();

  private static final class ImageTextureRef {
    final ResourceLocation location;
    final ImageTexture texture;

    ImageTextureRef(ResourceLocation location, ImageTexture texture) {
      this.location = location;
      this.texture = texture;
    }
  }

  /**
   * Counts client ticks while in a world. Screens update every 5th tick; the hover message shows
   * every 20th.
   */
  private static int tickCounter;
  private static String gameLanguage;
  private static Hit hover;
  /** Entity id of the screen currently being interacted with, or null. */
  private static Integer interactingId;

  static {
    // Evicted images free their texture on the render thread.
    IMAGES.setEvictionListener((url, image) ->
        RenderSystem.recordRenderCall(() -> releaseImageTexture(url)));
  }

  private ClientScreens() {
  }

  /** A screen under the crosshair, the pixel hit on it and the ray distance. */
  public record Hit(ScreenEntity screen, int pixelX, int pixelY, double distance) {
  }

  /** Per-tick update: browser language, crosshair hover, hover moves and screen updates. */
  public static void tick() {
    final Minecraft mc = Minecraft.m_91087_();
    final String language = mc.f_91066_.f_92075_;
    // Runs before the world check, so language changes reach the browser service even with no
    // world loaded. It is only sent on change.
    if (!language.equals(gameLanguage)) {
      gameLanguage = language;
      NativeBootstrap.SERVICE.setLanguages(BrowserLanguage.acceptLanguages(language));
    }
    if (mc.f_91073_ == null || mc.f_91074_ == null) return;

    // While a GUI is open the last hover is kept; otherwise track the crosshair.
    hover = mc.f_91080_ == null ? raycastCrosshair(mc) : hover;
    // Mouse moves stop while any screen is being interacted with.
    if (hover != null && interactingId == null
        && hover.screen().state().effectiveMode() == ScreenMode.WEB) {
      final ScreenBrowser browser = browserFor(hover.screen().m_19879_());
      if (browser != null) browser.sendMouseMove(hover.pixelX(), hover.pixelY(),
          INPUT.mouseFlags(/* no button down */ 0));
    }
    // Post-increment, so updates run when the old value is 0, 5, 10 and so on.
    if (tickCounter++ % 5 == 0) updateScreens(mc);
    if (hover != null && hover.screen().state().effectiveMode() == ScreenMode.WEB
        && (!NativeBootstrap.SERVICE.isReady() || !NativeBootstrap.webEnabled())
        && tickCounter % 20 == 0) {
      mc.f_91065_.m_93063_(NativeBootstrap.hoverMessage(), false);
    }
  }

  /** Rebuilds the browser views from every screen entity the client has loaded. */
  private static void updateScreens(Minecraft mc) {
    final boolean web = NativeBootstrap.webEnabled();
    // Disabling web closes every browser. Re-enabling rebuilds them on a later update once the
    // service is ready.
    if (!web && browsers != null) {
      // Web disabled: close every browser.
      browsers.closeAll();
      browsers = null;
    }
    if (web && browsers == null && NativeBootstrap.SERVICE.isReady()) {
      // The policy survives browser rebuilds until applySettings() clears it.
      if (policy == null) policy = new LifecyclePolicy(ClientSettings.get().lifecycle());
      browsers = ScreenBrowserManager.forService(policy, NativeBootstrap.SERVICE);
    }

    final Camera camera = mc.f_91063_.m_109153_();
    final Vec3 eye = camera.m_90583_();
    final Vector3f forward = camera.m_253058_();
    final Vec3 look = new Vec3(forward.x(), forward.y(), forward.z());
    // Cosine of half the scaled FOV plus a margin.
    final double viewCos = Math.cos(Math.toRadians(
        Math.min(170D, mc.f_91066_.m_231837_().m_231551_() * 1.2) / 2.0 + 15.0));
    // Silent while paused; otherwise scaled by the master and block volumes.
    final double volumeScale = mc.m_91104_() ? 0 : mc.f_91066_.m_92147_(SoundSource.MASTER)
        * mc.f_91066_.m_92147_(SoundSource.BLOCKS);

    // Ids seen in this pass. Entries missing from this set are released below.
    final Set<Integer> present = new HashSet<>();
    final List<ScreenBrowserManager.ScreenView> views = new ArrayList<>();
    for (Entity entity : mc.f_91073_.m_104735_()) {
      if (!(entity instanceof ScreenEntity screen)) continue;
      final int id = screen.m_19879_();
      present.add(id);
      final ScreenState state = screen.state();
      final Entry entry = ENTRIES.computeIfAbsent(id, k -> new Entry());
      if (state.effectiveMode() == ScreenMode.IMAGE) {
        final String url = ScreenUrls.normalize(state.url());
        // An unchanged url keeps its handle. On a change the old handle is released before
        // acquiring, so none leaks.
        if (entry.image != null && entry.image.url().equals(url)) continue;
        if (entry.image != null) entry.image.release();
        entry.image = IMAGES.acquire(url);
        // Image screens get no view, so no browser is requested for them.
        continue;
      }
      // Not in image mode: drop any image still held.
      if (entry.image != null) {
        entry.image.release();
        entry.image = null;
      }

      final Vec3 center = screen.m_20182_();
      final double radius = Math.max(state.width(), state.height()) / 2.0;
      final Vec3 toScreen = center.m_82546_(eye);
      // Distance is to the edge of the screen's bounding circle. Example: width 4, height 2 gives
      // radius 2, so an eye 5 away gives 3. Inside the radius it gives 0.
      final double distance = Math.max(0, toScreen.m_82553_() - radius);
      // Closer than 2 always counts as in view. For a value of 70, viewCos is cos(70 * 1.2 / 2 +
      // 15 = 57°) ≈ 0.545. The 170 cap gives 100°, so nearly everything passes.
      final boolean inView = distance < 2.0 || toScreen.m_82541_().m_82526_(look) > viewCos;
      final boolean lookedAt = hover != null && hover.screen().m_19879_() == id;
      // The null check must come first, because the comparison unboxes interactingId.
      final boolean interacting = interactingId != null && interactingId == id;
      // Example volume: 50 with both game volumes at 1.0 gives 0.5. Pausing makes it 0.
      views.add(new ScreenBrowserManager.ScreenView(
          new ScreenSnapshot(id, distance, inView, lookedAt, interacting, state.keepAlive()),
          ScreenUrls.normalize(state.url()), ScreenResolution.of(state), state.volume() / 100.0 * volumeScale));
    }
    if (browsers != null) browsers.update(views, Util.m_137550_());

    // Removal goes through the iterator so the map isn't modified during the loop.
    final Iterator<Map.Entry<Integer, Entry>> it = ENTRIES.entrySet().iterator();
    while (it.hasNext()) {
      final Map.Entry<Integer, Entry> e = it.next();
      if (present.contains(e.getKey())) continue;
      release(e.getValue());
      it.remove();
    }
  }

  /** Texture of a screen in WEB mode, uploading the latest frame. */
  public static ResourceLocation webTexture(ScreenEntity screen) {
    // An entry may be created here before updateScreens runs. It is dropped on the next update if
    // the entity is gone.
    final Entry entry = ENTRIES.computeIfAbsent(screen.m_19879_(), k -> new Entry());
    final ScreenBrowser browser = browserFor(screen.m_19879_());
    if (browser != null) {
      // The texture is registered once per entity id and kept when the browser closes, so the last
      // frame can stay visible.
      if (entry.webTexture == null) {
        entry.webTexture = new WebTexture();
        entry.webLocation = new ResourceLocation("webdisplayimproved", "screen/" + screen.m_19879_());
        Minecraft.m_91087_().m_91097_().m_118495_(entry.webLocation, entry.webTexture);
      }
      browser.upload(entry.webTexture);
    }
    // Null until a frame has been uploaded.
    return entry.webTexture != null && entry.webTexture.hasImage() ? entry.webLocation : null;
  }

  /**
   * Location and pixel size of the decoded image on a screen in IMAGE mode,
   * uploading on change.
   */
  public static ImageTextureRefView imageTexture(ScreenEntity screen) {
    final Entry entry = ENTRIES.get(screen.m_19879_());
    if (entry == null || entry.image == null) return null;
    final DecodedImage image = entry.image.image();
    if (image == null) return null;
    final String url = entry.image.url();
    ImageTextureRef ref = IMAGE_TEXTURES.get(url);
    // The texture is rebuilt when the decoded image object itself changes; this is an identity
    // check, not equality.
    if (ref == null || ref.texture.image() != image) {
      if (ref != null) releaseImageTexture(url);
      final ImageTexture texture = new ImageTexture(image);
      // The size suffix keeps a replacement from reusing the previous texture's location.
      final ResourceLocation location = new ResourceLocation("webdisplayimproved",
          "image/" + Integer.toHexString(url.hashCode()) + "_" + IMAGE_TEXTURES.size());
      Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
      ref = new ImageTextureRef(location, texture);
      IMAGE_TEXTURES.put(url, ref);
    }
    ref.texture.update(Util.m_137550_());
    return new ImageTextureRefView(ref.location, image.width(), image.height());
  }

  /** Location plus the pixel size of one uploaded image. */
  public record ImageTextureRefView(ResourceLocation location, int width, int height) {
  }

  /** Unregisters and frees the texture of an image url. */
  private static void releaseImageTexture(String url) {
    // Also reached from the eviction listener, on the render thread.
    final ImageTextureRef ref = IMAGE_TEXTURES.remove(url);
    if (ref != null) {
      Minecraft.m_91087_().m_91097_().m_118513_(ref.location);
    }
  }

  private static void release(Entry entry) {
    if (entry.image != null) entry.image.release();
    // Only the per-entity web texture is freed here. Shared image textures are freed by eviction
    // or clear().
    if (entry.webLocation != null) Minecraft.m_91087_().m_91097_().m_118513_(entry.webLocation);
    entry.image = null;
    entry.webTexture = null;
    entry.webLocation = null;
  }

  /** The browser currently backing the given screen entity, or null. */
  public static ScreenBrowser browserFor(int entityId) {
    return browsers != null ? browsers.getScreenBrowser(entityId) : null;
  }

  public static Hit hover() {
    return hover;
  }

  /** The hovered screen when it is close enough and a page to click on. */
  public static Hit clickableHover() {
    // Returns the hover only if it is within 8 blocks and the screen is in WEB mode; otherwise
    // null.
    return hover != null && hover.distance() <= CLICK_DISTANCE
        && hover.screen().state().effectiveMode() == ScreenMode.WEB ? hover : null;
  }

  /** The screen entity under the crosshair, with the pixel the ray hits on it. */
  private static Hit raycastCrosshair(Minecraft mc) {
    final Vec3 origin = mc.f_91074_.m_20299_(1.0F);
    final Vec3 dir = mc.f_91074_.m_20252_(1.0F);
    Hit best = null;
    for (Entity entity : mc.f_91073_.m_104735_()) {
      if (!(entity instanceof ScreenEntity screen)) continue;
      final ScreenState state = screen.state();
      final float[] half = ScreenGeometry.displayedHalfSize(state, 0, 0);
      final double[] hit = ScreenGeometry.intersect(origin, dir, screen.m_20182_(), screen.facing(),
          half[0], half[1], POINT_DISTANCE);
      // Keeps the nearest hit. On equal distance the first screen found wins.
      if (hit == null || (best != null && hit[2] >= best.distance())) continue;
      final int[] px = ScreenResolution.of(state).toPixel(hit[0], hit[1]);
      // Hits that map to no pixel are skipped.
      if (px != null) best = new Hit(screen, px[0], px[1], hit[2]);
    }
    return best;
  }

  /** Latest projection, captured by the screen render so the mouse can be mapped back. */
  private static Matrix4f interactionMatrix;
  private static float interactionHalfWidth;
  private static float interactionHalfHeight;

  public static void setInteracting(Integer entityId) {
    interactingId = entityId;
    // The old screen's projection is dropped, so pixelUnderCursor returns null until this screen
    // renders again.
    interactionMatrix = null;
  }

  public static Integer interactingId() {
    return interactingId;
  }

  /** Keeps the projection and half size of the interacting screen while it renders. */
  static void captureMatrices(ScreenEntity screen, Matrix4f modelView, float halfWidth, float halfHeight) {
    // Only the interacting screen's matrices are kept. The null check guards the unboxing.
    if (interactingId == null || interactingId != screen.m_19879_()) return;
    interactionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(modelView);
    interactionHalfWidth = halfWidth;
    interactionHalfHeight = halfHeight;
  }

  /**
   * Maps the cursor to the screen's pixel grid: back from window coordinates
   * through the captured projection onto the quad's plane.
   */
  public static int[] pixelUnderCursor(ScreenEntity screen) {
    final Matrix4f matrix = interactionMatrix;
    if (matrix == null) return null;
    final Minecraft mc = Minecraft.m_91087_();
    final double mx = mc.f_91067_.m_91589_();
    final double my = mc.f_91067_.m_91594_();
    final float ndcX = (float) (2.0 * mx / mc.m_91268_().m_85443_() - 1.0);
    // Maps window pixels to the -1..1 range, with y flipped because window y grows downward.
    // Example: width 1920, x 960 gives 0.
    final float ndcY = (float) (1.0 - 2.0 * my / mc.m_91268_().m_85444_());
    // Unproject the near and far points of the cursor ray.
    final Matrix4f inverse = new Matrix4f(matrix).invert();
    final Vector4f near = inverse.transform(new Vector4f(ndcX, ndcY, -1F, 1F));
    final Vector4f far = inverse.transform(new Vector4f(ndcX, ndcY, 1F, 1F));
    near.div(near.w);
    far.div(far.w);
    // Plane of the quad is z=0 in its local frame.
    final float dz = far.z - near.z;
    // A cursor ray parallel to the quad's plane has no hit.
    if (Math.abs(dz) < 1e-6F) return null;
    final float t = -near.z / dz;
    final float x = near.x + (far.x - near.x) * t;
    final float y = near.y + (far.y - near.y) * t;
    // Example: half width 1 and x = 0 give u 0.5. y equal to the half height gives v 0, the top
    // row.
    final double u = (x + interactionHalfWidth) / (2.0 * interactionHalfWidth);
    final double v = (interactionHalfHeight - y) / (2.0 * interactionHalfHeight);
    return ScreenResolution.of(screen.state()).toPixel(u, v);
  }

  /** Drops every browser so the next tick rebuilds them under new settings. */
  public static void applySettings() {
    if (browsers != null) browsers.closeAll();
    browsers = null;
    // The policy is rebuilt from the new settings as well.
    policy = null;
  }

  public static void clear() {
    if (browsers != null) browsers.closeAll();
    for (Entry entry : ENTRIES.values()) release(entry);
    ENTRIES.clear();
    // The keys are copied because releaseImageTexture removes from the map being iterated.
    for (String url : new ArrayList<>(IMAGE_TEXTURES.keySet())) releaseImageTexture(url);
    hover = null;
    interactingId = null;
  }
}

package dev.mitatix.webdisplays.fabric.client;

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
import dev.mitatix.webdisplays.core.screen.ScreenUrls;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class ClientScreens {
  /// How far the crosshair picks a screen.
  private static final double                  POINT_DISTANCE = 24;
  /// How far a screen still accepts clicks.
  private static final double                  CLICK_DISTANCE = 8;
  /// Mouse and key flag model for the current platform.
  public static final  InputModel              INPUT          = new InputModel(Platform.current());
  private static final ImageService            IMAGES         = ImageService.createDefault();
  private static       LifecyclePolicy         policy         = null;
  private static       ScreenBrowserManager    browsers;
  /**
   * Keyed by entity id; an entry is dropped once its screen is no longer loaded.
   */
  private static final Map<Integer, Entry>     entries        = new HashMap<>();
  /**
   * Keyed by normalized URL, so screens showing the same picture share one texture.
   */
  private static final Map<String, ImageTextureRef> IMAGE_TEXTURES = new HashMap<>();
  private static       int                     tickCounter    = 0;
  private static       String                  gameLanguage   = null;
  private static       Hit                     hover          = null;
  /// The entity id of the screen being interacted with, or null.
  private static       Integer                 interactingId  = null;
  /// Projection * model view * pose of the interacting screen's quad,
  /// captured on its last render.
  private static       Matrix4f                interactionMatrix;
  private static       float                   interactionHalfWidth;
  private static       float                   interactionHalfHeight;
  
  static {
    // An evicted image frees its GPU texture on the render thread.
    IMAGES.setEvictionListener((url, image) -> RenderSystem.recordRenderCall(() -> releaseImageTexture(url)));
  }
  
  private ClientScreens () {}
  
  /// What the crosshair is on.
  public record Hit(ScreenEntity screen, int pixelX, int pixelY, double distance) {}
  
  private static final class Entry {
    class_2960           webLocation;
    WebTexture           webTexture;
    ImageService.Handle  image;
  }
  
  /// A registered image texture and its location. The texture holds
  /// its [DecodedImage], so a swapped picture is noticed by identity.
  private static final class ImageTextureRef {
    final class_2960 location;
    final ImageTexture texture;
    
    ImageTextureRef (class_2960 location, ImageTexture texture) {
      this.location = location;
      this.texture = texture;
    }
  }
  
  /// Runs every client tick: keeps the browsers in step with the
  /// loaded screens and their distance to the player. The language
  /// sent to the pages follows the game's own setting, re-read here
  /// every tick.
  public static void tick () {
    var mc = class_310.method_1551();
    var lang  = mc.field_1690.field_1883;
    // gameLanguage starts null, so the languages are always sent on the first tick.
    if (!lang.equals(gameLanguage)) {
      gameLanguage = lang;
      NativeBootstrap.SERVICE.setLanguages(BrowserLanguage.acceptLanguages(lang));
    }
    if (mc.field_1687 == null || mc.field_1724 == null) {return;}
    // While a menu is open, the hover from before it opened is kept.
    if (mc.field_1755 == null) {
      hover = raycastCrosshair(mc);
    }
    // Aiming at a web screen moves the page's mouse, unless the
    // player is interacting with a screen.
    if (hover != null && interactingId == null && hover.screen().state().effectiveMode() == ScreenMode.WEB) {
      var b = browserFor(hover.screen().method_5628());
      if (b != null) {b.sendMouseMove(hover.pixelX(), hover.pixelY(), INPUT.mouseFlags(0));}
    }
    // Post-increment: the update runs on the very first tick, then every 5th.
    if (tickCounter++ % 5 == 0) {updateScreens(mc);}
    // Periodically tell the player why an aimed web screen cannot show
    // anything.
    if (hover != null && hover.screen().state().effectiveMode() == ScreenMode.WEB
        && (!NativeBootstrap.SERVICE.isReady() || !NativeBootstrap.webEnabled())
        && tickCounter % 20 == 0
    ) {
      mc.field_1705.method_1758(NativeBootstrap.hoverMessage(), false);
    }
  }
  
  private static void updateScreens (class_310 mc) {
    var web = NativeBootstrap.webEnabled();
    // Turning web off closes every browser; they are rebuilt once it is on again and the service
    // is ready.
    if (!web && browsers != null) {
      browsers.closeAll();
      browsers = null;
    }
    if (web && browsers == null && NativeBootstrap.SERVICE.isReady()) {
      if (policy == null) {policy = new LifecyclePolicy(ClientSettings.get().lifecycle());}
      browsers = ScreenBrowserManager.forService(policy, NativeBootstrap.SERVICE);
    }
    var camera = mc.field_1773.method_19418();
    var eye   = camera.method_19326();
    var look  = camera.method_19335();
    var dir   = new class_243(look.x(), look.y(), look.z());
    // Half-angle of the cone in degrees: the field-of-view setting widened by 1.2, capped at 170,
    // halved, plus 15. A setting of 70 gives 84 / 2 + 15 = 57 degrees.
    var half  = Math.min(170.0, mc.field_1690.method_41808().method_41753() * 1.2) / 2.0 + 15.0;
    var cos   = Math.cos(Math.toRadians(half));
    // Master times block volume, silent while the game is paused.
    var volumeScale = mc.method_1493()
      ? 0.0
      : mc.field_1690.method_1630(class_3419.field_15250)
      * mc.field_1690.method_1630(class_3419.field_15245);
    // Every screen id found in this pass, image screens included, so their entries survive the
    // cleanup below.
    Set<Integer> seen = new HashSet<>();
    List<ScreenBrowserManager.ScreenView> views = new ArrayList<>();
    for (var e : mc.field_1687.method_18112()) {
      if (!(e instanceof ScreenEntity s)) {continue;}
      var id = s.method_5628();
      seen.add(id);
      var state = s.state();
      var entry = entries.computeIfAbsent(id, k -> new Entry());
      // An image screen needs a decoded image, not a browser.
      if (state.effectiveMode() == ScreenMode.IMAGE) {
        var url = ScreenUrls.normalize(state.url());
        // The same URL keeps its handle. A new URL releases the old handle before acquiring the
        // new one.
        if (entry.image != null && entry.image.url().equals(url)) {continue;}
        if (entry.image != null) {entry.image.release();}
        entry.image = IMAGES.acquire(url);
        continue;
      }
      // A screen that has left image mode lets go of its image.
      if (entry.image != null) {
        entry.image.release();
        entry.image = null;
      }
      // Distance to the screen's bounding sphere, and whether it lies
      // in the widened view cone.
      var toward = s.method_19538().method_1020(eye);
      // Half the larger side, e.g. 2 for a 4 by 2 screen.
      var radius = Math.max(state.width(), state.height()) / 2.0;
      var distance = Math.max(0.0, toward.method_1033() - radius);
      // Anything within 2 blocks of the surface counts as in view whatever the look direction.
      var inView = distance < 2.0 || toward.method_1029().method_1026(dir) > cos;
      var hovered = hover != null && hover.screen().method_5628() == id;
      var interacting = interactingId != null && interactingId.intValue() == id;
      views.add(new ScreenBrowserManager.ScreenView(
          new ScreenSnapshot(id, distance, inView, hovered, interacting, state.keepAlive()), ScreenUrls.normalize(state.url()),
          ScreenResolution.of(state), state.volume() / 100.0 * volumeScale)
      );
    }
    // Without a browser manager the views are built but not used.
    if (browsers != null) {browsers.update(views, class_156.method_658());}
    // Drop the entries of screens that are no longer loaded.
    var it = entries.entrySet().iterator();
    while (it.hasNext()) {
      var e = it.next();
      if (seen.contains(e.getKey())) {continue;}
      release(e.getValue());
      it.remove();
    }
  }
  
  /// The dynamic texture of a screen for this frame, uploading the
  /// newest frame when new pixels have arrived. `null`
  /// until Chromium has painted.
  public static class_2960 webTexture (ScreenEntity screen) {
    // An entry can be created here before updateScreens sees the screen; it is dropped on the next
    // update if the screen is not loaded.
    var entry = entries.computeIfAbsent(screen.method_5628(), k -> new Entry());
    var browser = browserFor(screen.method_5628());
    if (browser != null) {
      // Registered once per entry, under a location derived from the entity id.
      if (entry.webTexture == null) {
        entry.webTexture = new WebTexture();
        entry.webLocation = class_2960.method_60655("webdisplayimproved", "screen/" + screen.method_5628());
        class_310.method_1551().method_1531().method_4616(entry.webLocation, entry.webTexture);
      }
      browser.upload(entry.webTexture);
    }
    // The texture outlives its browser, so the last uploaded frame stays shown after the browser
    // is gone.
    return entry.webTexture != null && entry.webTexture.hasImage() ? entry.webLocation : null;
  }
  
  /// The image texture of a screen for this frame, advanced to the
  /// current animation frame. `null` until the image has decoded.
  public static ImageTextureRefView imageTexture (ScreenEntity screen) {
    var entry = entries.get(screen.method_5628());
    if (entry == null || entry.image == null) {return null;}
    var image = entry.image.image();
    if (image == null) {return null;}
    var url = entry.image.url();
    var ref = IMAGE_TEXTURES.get(url);
    // A new texture is built when there is none for the URL, or when the handle now yields a
    // different decoded image.
    if (ref == null || ref.texture.image() != image) {
      if (ref != null) {releaseImageTexture(url);}
      var texture = new ImageTexture(image);
      var location = class_2960.method_60655("webdisplayimproved", "image/" + Integer.toHexString(url.hashCode()) + "_" + IMAGE_TEXTURES.size());
      class_310.method_1551().method_1531().method_4616(location, texture);
      ref = new ImageTextureRef(location, texture);
      IMAGE_TEXTURES.put(url, ref);
    }
    // The texture uploads only when the frame for this time differs from the one on the GPU.
    ref.texture.update(class_156.method_658());
    return new ImageTextureRefView(ref.location, image.width(), image.height());
  }
  
  public record ImageTextureRefView(class_2960 location, int width, int height) {}
  
  /**
   * Also reached later from the eviction listener on the render thread. An unknown URL does
   * nothing.
   */
  private static void releaseImageTexture (String url) {
    var ref = IMAGE_TEXTURES.remove(url);
    if (ref != null) {
      class_310.method_1551().method_1531().method_4615(ref.location);
    }
  }
  
  /**
   * Frees the image handle and the web texture and empties the entry.
   */
  private static void release (Entry entry) {
    if (entry.image != null) {entry.image.release();}
    if (entry.webLocation != null) {
      class_310.method_1551().method_1531().method_4615(entry.webLocation);
    }
    entry.image = null;
    entry.webTexture = null;
    entry.webLocation = null;
  }
  
  /// The screen's browser, or null where none is running for it.
  public static ScreenBrowser browserFor (int entityId) {
    return browsers != null ? browsers.getScreenBrowser(entityId) : null;
  }
  
  /// What the crosshair is on, if anything. See [ScreenGeometry#intersect].
  public static Hit hover () {return hover;}
  
  /// The hovered web screen, if it is within click distance.
  public static Hit clickableHover () {
    // Pointing reaches 24 blocks, but clicks only 8, and only on web screens.
    return hover != null && hover.distance() <= CLICK_DISTANCE
        && hover.screen().state().effectiveMode() == ScreenMode.WEB
      ? hover : null;
  }
  
  private static Hit raycastCrosshair (class_310 mc) {
    var eye = mc.field_1724.method_5836(1);
    var dir  = mc.field_1724.method_5828(1);
    Hit best = null;
    for (var e : mc.field_1687.method_18112()) {
      if (!(e instanceof ScreenEntity s)) {continue;}
      var state = s.state();
      var size  = ScreenGeometry.displayedHalfSize(state, 0, 0);
      var hit   = ScreenGeometry.intersect(eye, dir, s.method_19538(), s.facing(), size[0], size[1], POINT_DISTANCE);
      // The intersection holds the two surface coordinates handed to toPixel, then the distance.
      // Only a hit nearer than the best so far is kept.
      if (hit == null || best != null && hit[2] >= best.distance()) {continue;}
      var pixel = ScreenResolution.of(state).toPixel(hit[0], hit[1]);
      // Coordinates outside the screen map to no pixel.
      if (pixel == null) {continue;}
      best = new Hit(s, pixel[0], pixel[1], hit[2]);
    }
    return best;
  }
  
  /// Sets the screen the player is interacting with, or null.
  public static void setInteracting (Integer entityId) {
    interactingId = entityId;
    // The old matrix belongs to another screen; the next render of the
    // interacting screen captures a new one.
    interactionMatrix = null;
  }
  
  public static Integer interactingId () {return interactingId;}
  
  /// Records where the interacting screen's quad was drawn, so the
  /// cursor can be mapped back onto it.
  static void captureMatrices (ScreenEntity screen, Matrix4f model, float halfWidth, float halfHeight) {
    // Only the interacting screen's matrix is kept.
    if (interactingId == null || interactingId.intValue() != screen.method_5628()) {return;}
    interactionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(
      RenderSystem.getModelViewMatrix()
    ).mul(model);
    interactionHalfWidth = halfWidth;
    interactionHalfHeight = halfHeight;
  }
  
  /// Where the cursor falls on the interacting screen, in CEF pixels,
  /// `null` when it cannot be mapped.
  public static int[] pixelUnderCursor (ScreenEntity screen) {
    var matrix = interactionMatrix;
    if (matrix == null) {return null;}
    var mc = class_310.method_1551();
    var mx = mc.field_1729.method_1603();
    var my = mc.field_1729.method_1604();
    // Window pixels to normalized device coordinates: x from -1 at the left to +1 at the right, y
    // flipped because window y grows downward. mx 480 in a 1920-wide window gives -0.5.
    var ndcX  = (float) (2 * mx / mc.method_22683().method_4480() - 1);
    var ndcY  = (float) (1 - 2 * my / mc.method_22683().method_4507());
    var inverse    = new Matrix4f(matrix).invert();
    // Unproject the cursor at the near (-1) and far (+1) depth planes; dividing by w undoes the
    // perspective.
    var near    = inverse.transform(new Vector4f(ndcX, ndcY, -1, 1));
    var far     = inverse.transform(new Vector4f(ndcX, ndcY, 1, 1));
    near.div(near.w);
    far.div(far.w);
    // Intersect the cursor ray with the quad's plane, z == 0 in its
    // own space; a ray parallel to it meets nothing.
    var dz = far.z - near.z;
    if (Math.abs(dz) < 1e-6f) {return null;}
    // The ray parameter where z reaches 0, the quad's plane.
    var t = -near.z / dz;
    var x = near.x + (far.x - near.x) * t;
    var y = near.y + (far.y - near.y) * t;
    // Quad-local x runs from -half width to +half width and maps to 0 to 1 left to right; y maps
    // with 0 at the top. Half width 2 and x 1 give 0.75.
    return ScreenResolution.of(screen.state()).toPixel(
      (x + interactionHalfWidth) / (2.0 * interactionHalfWidth),
      (interactionHalfHeight - y) / (2.0 * interactionHalfHeight)
    );
  }
  
  /// Closes every browser so they are rebuilt with the current settings.
  public static void applySettings () {
    if (browsers != null) {browsers.closeAll();}
    browsers   = null;
    // Dropping the policy rebuilds it from the current ClientSettings on the next update.
    policy = null;
  }
  
  /// Closes everything and forgets — called on disconnect and stop.
  public static void clear () {
    if (browsers != null) {browsers.closeAll();}
    for (var entry : entries.values()) {release(entry);}
    entries.clear();
    // The keys are copied because releaseImageTexture removes from the map while it is iterated.
    for (var url : new ArrayList<>(IMAGE_TEXTURES.keySet())) {
      releaseImageTexture(url);
    }
    hover         = null;
    interactingId = null;
  }
}

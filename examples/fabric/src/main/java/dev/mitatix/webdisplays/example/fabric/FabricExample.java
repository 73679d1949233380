/*
 * Drives the mod's Fabric entrypoints through one scripted client session on a single thread,
 * printing what each step did. run calls openWindow first, so a GL context is current for all
 * later work, then loadEntrypoints; after that, scripted clicks and keys alternate with clientTick
 * and renderFrame to move the state forward. Every helper shares the fields mc, server,
 * serverLevel, clientLevel and serverPlayer. useOnBlock and the interact calls act on both levels
 * so each side sees the same click, while pick and renderFrame read only the client level.
 * renderers caches one renderer per entity type across frames, and entrypoints keeps the class
 * names for the later Mod Menu step.
 */
package dev.mitatix.webdisplays.example.fabric;

import com.mojang.blaze3d.systems.RenderSystem;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.client.NativeBootstrap;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;
import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.browser.CefBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Widget;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Plays Fabric Loader and the game around the mod for a short session: loads the entrypoints named
 * in fabric.mod.json, makes a GL context, presses Download on the Chromium prompt when the first
 * title screen shows one and ticks until Chromium is ready or failed, makes a server and a client
 * level and a player, then places a screen, points it at the URL given on the command line, loads
 * its saved form back into a new screen entity, shows it, interacts with it, opens the settings
 * through Mod Menu, removes the screen with the placer, places a second screen, sets its controls and
 * destroys it through its config screen, disconnects and stops. Prints what each step did.
 *
 * <p>Usage: {@code FabricExample <url>} (run under xvfb-run; {@code -Dwebdisplays.nativeDir=<dir>}
 * starts the stand-in Chromium from a dev natives folder).
 */
public final class FabricExample {
  /**
   * Captures the key and the first class name of the main, client and modmenu arrays; later names
   * in an array are not read, and only whitespace may sit between the key, colon, bracket and
   * quote. For example "client": [ "a.B" ] gives group 1 client and group 2 a.B.
   */
  private static final Pattern ENTRYPOINT = Pattern.compile("\"(main|client|modmenu)\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

  private final class_310 mc = class_310.method_1551();
  private final MinecraftServer server = new MinecraftServer();
  private final class_1937 serverLevel = new class_1937(false);
  private final class_1937 clientLevel = new class_1937(true);
  /**
   * Filled lazily by renderFrame with one created renderer per entity type, so later frames reuse
   * the same renderer instance.
   */
  private final Map<class_1299<?>, class_897<class_1297>> renderers = new HashMap<>();
  /**
   * Entrypoint key to class name, filled by loadEntrypoints; if a key matches twice, the last
   * match wins.
   */
  private final Map<String, String> entrypoints = new HashMap<>();
  /**
   * Set only in the joining step; useOnBlock and the server-side interact and damage calls use it,
   * so none of them may run before that step.
   */
  private class_3222 serverPlayer;
  /**
   * Handle from openWindow, which throws instead of keeping 0; destroyed only in the final stop
   * step.
   */
  private long window;

  /**
   * Exits with 2 when the URL is missing and with 0 once run returns; System.exit(0) also ends the
   * JVM while other non-daemon threads still run.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("Usage: FabricExample <url>");
      System.exit(2);
    }
    new FabricExample().run(args[0]);
    System.exit(0);
  }

  private void run(String url) throws Exception {
    // A fresh temporary game directory for every run, so no files from an earlier run are present.
    Path gameDir = Files.createTempDirectory("webdisplays-fabric-");
    FabricLoader.getInstance().setGameDir(gameDir);
    step("Game directory " + gameDir);
    // The window comes before the entrypoints because its context is made current here, and the
    // later GL calls, including the texture read-back, need that context.
    openWindow();

    loadEntrypoints();
    // Looked up after loadEntrypoints has run the initializers, so anything they registered under
    // these ids is visible here.
    class_1299<?> screenType = class_7923.field_41177.get(class_2960.parse("webdisplayimproved:screen_entity"));
    class_1792 placer = class_7923.field_41178.get(class_2960.parse("webdisplayimproved:screen_placer"));
    // A fresh entries collector is passed to the modify event for class_7706.field_41060, so
    // tab.items holds only what the listeners added during this call.
    FabricItemGroupEntries tab = new FabricItemGroupEntries();
    ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).invoker().modifyEntries(tab);
    System.out.println("  entity type webdisplayimproved:screen_entity = " + screenType);
    System.out.println("  item webdisplayimproved:screen_placer = " + placer.getClass().getSimpleName()
        + " (stacks to " + placer.getMaxCount() + "), in tab " + class_7706.field_41060 + ": " + tab.items.contains(placer));
    System.out.println("  renderer for the screen type: " + (EntityRendererRegistry.get(screenType) != null));

    step("First title screen");
    // One clientTick after setting the screen lets tick listeners replace it; if mc.field_1755 is
    // no longer a class_442 afterwards, the Download path below runs.
    mc.method_1507(new class_442());
    clientTick();
    System.out.println("  shown: " + describe(mc.field_1755)
        + " (the consent prompt shows here when natives.properties lists this platform and no dev natives folder is set)");
    if (!(mc.field_1755 instanceof class_442)) {
      click(mc.field_1755, "Download");
      String status = NativeBootstrap.status().getString();
      System.out.println("  after Download: " + describe(mc.field_1755) + ", Chromium " + NativeBootstrap.phase() + ": " + status);
      // Bounded at 2500 rounds with 2 ms sleeps, about 5 s plus tick time. A status line is
      // printed only when its text differs from the last one printed.
      for (int tick = 1; tick <= 2500; tick++) {
        // The phase is read before the tick and the status after it, so the last status is printed too.
        boolean settled = NativeBootstrap.phase() != NativeBootstrap.Phase.STARTING;
        clientTick();
        Thread.sleep(2);
        if (!NativeBootstrap.status().getString().equals(status)) {
          status = NativeBootstrap.status().getString();
          System.out.println("  tick " + tick + ": " + status);
        }
        if (settled) {
          break;
        }
      }
    }

    step("Joining a world");
    // Both player objects get the same UUID, so the server and client sides name the same player.
    UUID uuid = UUID.randomUUID();
    // The levels are linked before any entity exists, and later the server entity is found by the
    // client copy's id, which relies on this link.
    serverLevel.mirrorTo(clientLevel);
    serverPlayer = new class_3222(server, serverLevel, uuid);
    class_1657 player = new class_1657(clientLevel, uuid);
    mc.field_1687 = clientLevel;
    mc.field_1724 = player;
    player.setRotation(0, 0);
    mc.method_1507(null);
    ClientPlayNetworking.connect(serverPlayer);
    // The same stack object goes into both hands, so a change made to it on one side is seen on
    // the other.
    class_1799 placerStack = new class_1799(placer);
    serverPlayer.setStackInHand(class_1268.field_5808, placerStack);
    player.setStackInHand(class_1268.field_5808, placerStack);
    System.out.println("  player " + uuid + " at " + player.method_19538() + " holding the placer, facing a wall at z=3");

    step("Placing a screen: two clicks on the wall's north face");
    // Opposite corners of the screen rectangle on the plane z=3, 4 apart in x (-2 to 2) and 2.25
    // apart in y (0.5 to 2.75).
    class_243 first = new class_243(-2, 0.5, 3);
    class_243 second = new class_243(2, 2.75, 3);
    useOnBlock(player, first, class_2350.field_11043);
    // The crosshair hit is set to the second corner before rendering, so the frame between the two
    // clicks can draw the pending rectangle.
    mc.field_1765 = new class_3965(second, class_2350.field_11043);
    class_4597.class_4598 frame = renderFrame();
    for (var batch : frame.drawn) {
      System.out.println("  preview between the clicks: " + batch.getKey().name() + " batch, " + batch.getValue().vertices.size() + " vertices");
    }
    useOnBlock(player, second, class_2350.field_11043);
    // pick casts from the eye along rotation (0, 0), set above, and returns the nearest hittable
    // client entity, which the next line needs to be non-null.
    class_1297 clientScreen = pick();
    // Looks up the server entity by the client copy's id, so both levels must hand out the same
    // ids.
    class_1297 serverScreen = serverLevel.method_8469(clientScreen.method_5628());
    System.out.println("  server entity " + serverScreen + ", client copy " + clientScreen + " " + clientScreen.getBoundingBox());

    step("Right-click on the screen with the placer");
    // Interact runs with the client player first, then with the server player on the server
    // entity, and both results are printed by name; the screen shown afterwards comes next.
    System.out.println("  client: " + clientScreen.method_5688(player, class_1268.field_5808).name()
        + ", server: " + serverScreen.method_5688(serverPlayer, class_1268.field_5808).name());
    System.out.println("  shown: " + describe(mc.field_1755));

    step("Typing the URL and pressing Apply");
    class_437 config = mc.field_1755;
    // Sends 2048 backspaces to clear up to that many characters from the focused field, since no
    // select-all is sent before typing.
    for (int i = 0; i < 2048; i++) {
      config.method_25404(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
    }
    // Each character goes through method_25400 on its own, the same path as typed input.
    for (char c : url.toCharArray()) {
      config.method_25400(c, 0);
    }
    click(config, "Apply");
    // runTasks runs the server work queued by Apply, and its return value is printed. The save
    // below reads the server entity only after that work has run.
    System.out.println("  server tasks run: " + server.runTasks() + ", messages: " + serverPlayer.messages);
    class_2487 saved = serverScreen.save();
    System.out.println("  saved form on the server: " + saved);
    System.out.println("  screen shown now: " + describe(mc.field_1755));

    step("Loading the saved form into a new screen entity, as a world load does");
    // Builds a new entity from the saved compound, so the printed state shows exactly what
    // survives a save and load.
    class_1297 loaded = class_1297.load(saved, serverLevel);
    ScreenState state = ((ScreenEntity) loaded).state();
    System.out.println("  " + loaded + ": url " + state.url() + ", size " + state.width() + " x " + state.height()
        + ", facing " + state.facing() + ", mode " + state.mode() + ", owner " + state.owner());

    step("Client ticks until the screen shows something");
    // Stays -1 unless a texture is found; the disconnect step checks textureId > 0 before asking
    // GL about it.
    int textureId = -1;
    class_2960 texture = null;
    // At most 200 ticks with 50 ms sleeps, about 10 s; the loop stops after the first frame that
    // has a batch named textured with a texture.
    for (int tick = 1; tick <= 200 && texture == null; tick++) {
      clientTick();
      frame = renderFrame();
      for (var batch : frame.drawn) {
        if (batch.getKey().texture() != null && batch.getKey().name().equals("textured")) {
          texture = batch.getKey().texture();
          System.out.println("  tick " + tick + ": textured quad " + texture + ", " + batch.getValue().vertices.size() + " vertices");
        }
      }
      Thread.sleep(50);
    }
    if (texture == null) {
      System.out.println("  nothing shown");
    } else {
      // Reads mip level 0 of the bound texture as BGRA bytes into a direct buffer of w*h*4 bytes,
      // one 4-byte pixel after another, row by row.
      textureId = mc.method_1531().get(texture).method_4624();
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
      int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
      int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
      ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
      GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
      // Byte offset of the centre pixel: for 1280x720 it is (360*1280 + 640)*4 = 1845760, and the
      // next four bytes are B, G, R, A.
      int at = ((h / 2) * w + w / 2) * 4;
      System.out.printf("  GL texture %d: %dx%d, centre pixel BGRA %02x %02x %02x %02x%n", textureId, w, h,
          pixels.get(at), pixels.get(at + 1), pixels.get(at + 2), pixels.get(at + 3));
    }
    // The LinkedHashSet drops repeated messages while keeping the order in which they were first
    // seen.
    System.out.println("  HUD messages: " + new java.util.LinkedHashSet<>(mc.field_1705.overlayMessages));

    step("R on the aimed screen, a click and a key");
    // R is pressed through class_304, and one clientTick lets the tick listeners act on the press
    // before the shown screen is read.
    class_304.onKeyPressed(GLFW.GLFW_KEY_R);
    clientTick();
    class_437 interaction = mc.field_1755;
    System.out.println("  shown: " + describe(interaction));
    if (interaction != null) {
      // One frame is rendered before the pointer events, so the screen has drawn once with the
      // current layout.
      renderFrame();
      // Puts the pointer at the window centre, for example 427 x 240 for an 854 x 480 window, and
      // uses it for all the events below.
      mc.field_1729.x = mc.method_22683().method_4480() / 2.0;
      mc.field_1729.y = mc.method_22683().method_4507() / 2.0;
      // Sends a move, press and release, then A down, the char a and A up with scancode 30, then
      // Escape, each straight to the screen object rather than through GLFW callbacks.
      interaction.method_16014(mc.field_1729.x, mc.field_1729.y);
      interaction.method_25402(mc.field_1729.x, mc.field_1729.y, 0);
      interaction.method_25406(mc.field_1729.x, mc.field_1729.y, 0);
      interaction.method_25404(GLFW.GLFW_KEY_A, 30, 0);
      interaction.method_25400('a', 0);
      interaction.method_16803(GLFW.GLFW_KEY_A, 30, 0);
      interaction.method_25404(GLFW.GLFW_KEY_ESCAPE, 1, 0);
      System.out.println("  after Escape: " + describe(mc.field_1755));
      for (CefBrowser browser : CefApp.openBrowsers()) {
        System.out.println("  Chromium browser at " + browser.getURL() + " was given:");
        // Events whose text starts with move are left out of the printout.
        browser.getEvents().stream().map(String::valueOf).filter(e -> !e.startsWith("move")).forEach(e -> System.out.println("    " + e));
      }
    }
    System.out.println("  right-click again, the config screen's URL field shows the browser's page:");
    // A second right-click opens the config screen again, so its URL field can be compared with
    // the page the browser is on.
    clientScreen.method_5688(player, class_1268.field_5808);
    System.out.println("  " + describe(mc.field_1755));
    mc.method_1507(null);

    step("Settings screen through the Mod Menu factory");
    // The modmenu class is created by reflection through its no-arg constructor; if
    // fabric.mod.json named none, Class.forName gets null and the step throws.
    ModMenuApi modMenu = (ModMenuApi) Class.forName(entrypoints.get("modmenu")).getConstructor().newInstance();
    mc.method_1507(modMenu.getModConfigScreenFactory().create(null));
    class_437 settings = mc.field_1755;
    System.out.println("  shown: " + describe(settings));
    // Clicks 140 pixels left of the centre of the second child, named browsersSlider here, before
    // Done saves the settings.
    Widget browsersSlider = settings.children().get(1);
    settings.method_25402(browsersSlider.center()[0] - 140, browsersSlider.center()[1], 0);
    click(settings, "Done");
    // Only non-comment, non-blank lines of the written properties file are printed.
    Path file = FabricLoader.getInstance().getConfigDir().resolve("webdisplayimproved-client.properties");
    System.out.println("  after Done: " + describe(mc.field_1755) + "; " + file.getFileName() + ":");
    for (String line : Files.readAllLines(file)) {
      if (!line.startsWith("#") && !line.isBlank()) {
        System.out.println("    " + line);
      }
    }

    // Ten ticks of 50 ms each let the tick listeners apply the new settings before the browser
    // count is read.
    for (int tick = 0; tick < 10; tick++) {
      clientTick();
      Thread.sleep(50);
    }
    System.out.println("  Chromium browsers once the settings are applied: " + CefApp.openBrowsers().size());

    step("Attacking the screen with the placer");
    String before = "Chromium browsers " + CefApp.openBrowsers().size() + ", textures " + mc.method_1531().size();
    // The pre-attack event is fired with 1; only when no listener consumes it is damage dealt to
    // the server entity directly.
    boolean consumed = ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(mc, player, 1);
    System.out.println("  pre-attack consumed by the mod: " + consumed);
    if (!consumed) {
      boolean hurt = serverScreen.method_5643(new class_1282(serverPlayer), 1.0f);
      System.out.println("  damage taken: " + hurt + ", messages: " + serverPlayer.messages);
    }
    System.out.println("  server entity gone: " + (serverLevel.method_8469(serverScreen.method_5628()) == null)
        + ", client copy gone: " + (clientLevel.method_8469(clientScreen.method_5628()) == null));
    // Five ticks let the tick listeners release browsers and textures before the counts are
    // compared with the ones taken before the attack.
    for (int tick = 0; tick < 5; tick++) {
      clientTick();
    }
    System.out.println("  " + before + " -> after a few ticks: Chromium browsers " + CefApp.openBrowsers().size()
        + ", textures " + mc.method_1531().size());

    step("Placing a second screen: two clicks on the west face of a wall at x=3");
    // Corners 2 apart in y (0.5 to 2.5) and 2 apart in z (-1 to 1) on the west face at x=3; the
    // turn to -90 then points pick's ray at this screen.
    useOnBlock(player, new class_243(3, 0.5, -1), class_2350.field_11039);
    useOnBlock(player, new class_243(3, 2.5, 1), class_2350.field_11039);
    player.setRotation(-90, 0);
    class_1297 secondScreen = pick();
    System.out.println("  turned to it: client copy " + secondScreen + " " + secondScreen.getBoundingBox());

    step("Right-click on it: Keep aspect, Keep alive, Volume and Apply");
    secondScreen.method_5688(player, class_1268.field_5808);
    config = mc.field_1755;
    click(config, "Keep aspect");
    click(config, "Keep alive");
    // Volume is clicked 37 pixels right of its centre instead of at the centre.
    click(config, "Volume", 37);
    System.out.println("  " + describe(config));
    click(config, "Apply");
    System.out.println("  server tasks run: " + server.runTasks() + ", screen shown now: " + describe(mc.field_1755));
    // state is read from the client copy, so it shows what reached the client after Apply and
    // runTasks.
    state = ((ScreenEntity) secondScreen).state();
    System.out.println("  the client holds: keep aspect " + state.keepAspectRatio() + ", keep alive " + state.keepAlive()
        + ", volume " + state.volume());

    step("Right-click on it again: Destroy screen, then Click again to destroy");
    secondScreen.method_5688(player, class_1268.field_5808);
    config = mc.field_1755;
    // Two presses are needed: the second click finds its button only by the label Click again to
    // destroy, so it must follow the first.
    click(config, "Destroy screen");
    click(config, "Click again to destroy");
    System.out.println("  server tasks run: " + server.runTasks() + ", screen shown now: " + describe(mc.field_1755));
    System.out.println("  server entity gone: " + (serverLevel.method_8469(secondScreen.method_5628()) == null)
        + ", client copy gone: " + (clientLevel.method_8469(secondScreen.method_5628()) == null));

    step("Disconnect");
    System.out.println("  textures before: " + mc.method_1531().size());
    // The disconnect event fires while mc.field_1687 and mc.field_1724 are still set, so listeners
    // can still read them; they are cleared after.
    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, mc);
    ClientPlayNetworking.connect(null);
    mc.field_1687 = null;
    mc.field_1724 = null;
    // Replays the render calls the disconnect listeners queued, so released textures are gone
    // before the texture count and glIsTexture are read.
    RenderSystem.replayQueue();
    System.out.println("  textures after: " + mc.method_1531().size()
        + (textureId > 0 ? ", GL texture " + textureId + " still exists: " + GL11.glIsTexture(textureId) : ""));

    step("Stop");
    // CLIENT_STOPPING fires while the window and its GL context still exist; the window is
    // destroyed only after the listeners return.
    ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
    GLFW.glfwDestroyWindow(window);
    GLFW.glfwTerminate();
    System.out.println("  client stopped, Chromium " + CefApp.getState());
  }


  private static void step(String title) {
    System.out.println("== " + title);
  }

  /** A hidden GLFW window with its OpenGL context, current on this (render) thread. */
  private void openWindow() {
    // GLFW must be initialised before any window hint; without a display this fails and the run
    // stops here.
    if (!GLFW.glfwInit()) {
      throw new IllegalStateException("GLFW init failed (no display? run under xvfb-run)");
    }
    // The window stays hidden; only its context and framebuffer size are used.
    GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
    window = GLFW.glfwCreateWindow(mc.method_22683().width, mc.method_22683().height, "Minecraft", 0, 0);
    if (window == 0) {
      throw new IllegalStateException("No OpenGL window");
    }
    // The context is made current and GL capabilities are created on this thread before
    // RenderSystem records it as the render thread.
    GLFW.glfwMakeContextCurrent(window);
    GL.createCapabilities();
    RenderSystem.initRenderThread();
    step("OpenGL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));
  }

  /** Reads fabric.mod.json and runs the main and client entrypoints, as Fabric Loader does. */
  private void loadEntrypoints() throws Exception {
    String json;
    // Read through this class's loader, so the mod's fabric.mod.json must be on the same
    // classpath.
    try (InputStream in = FabricExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
      if (in == null) {
        throw new IOException("fabric.mod.json not on the classpath");
      }
      json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // Each find adds one key; running the main and client initializers below needs both of those
    // keys to have matched.
    Matcher m = ENTRYPOINT.matcher(json);
    while (m.find()) {
      entrypoints.put(m.group(1), m.group(2));
    }
    step("fabric.mod.json entrypoints " + entrypoints);
    ((ModInitializer) Class.forName(entrypoints.get("main")).getConstructor().newInstance()).onInitialize();
    ((ClientModInitializer) Class.forName(entrypoints.get("client")).getConstructor().newInstance()).onInitializeClient();
  }

  /** A right-click with the held item on a block face, on the client and then on the server. */
  private void useOnBlock(class_1657 player, class_243 hit, class_2350 face) {
    // The item comes from the client player's hand; the same item's method runs with the client
    // level first and the server level second.
    class_1792 item = player.method_6047().method_7909();
    item.method_7884(new class_1838(clientLevel, player, hit, face));
    item.method_7884(new class_1838(serverLevel, serverPlayer, hit, face));
    // Prints the newest server message, so it needs the server side to have sent at least one; on
    // an empty list get(-1) throws.
    System.out.println("  click at " + hit + ": " + serverPlayer.messages.get(serverPlayer.messages.size() - 1));
  }

  /** The nearest hittable client entity under the crosshair. */
  private class_1297 pick() {
    // Slab test per box: on each axis the ray parameters t1 and t2 where the ray crosses the box's
    // two planes are ordered, near keeps the latest entry and far the earliest exit, and the ray
    // hits when near <= far.
    class_243 eye = mc.field_1724.method_5836(1);
    class_243 dir = mc.field_1724.method_5828(1);
    class_1297 best = null;
    double bestT = Double.MAX_VALUE;
    for (class_1297 e : clientLevel.method_18112()) {
      var b = e.getBoundingBox();
      double[] lo = {b.minX, b.minY, b.minZ};
      double[] hi = {b.maxX, b.maxY, b.maxZ};
      double[] o = {eye.field_1352, eye.field_1351, eye.field_1350};
      double[] d = {dir.field_1352, dir.field_1351, dir.field_1350};
      // near starts at 0, so a box wholly behind the eye is not picked; far starts unbounded, so
      // there is no reach limit.
      double near = 0;
      double far = Double.MAX_VALUE;
      for (int i = 0; i < 3; i++) {
        // For example, eye z 0 with direction z 1 and a box from z 2.9 to 3.1 gives t1 2.9 and t2
        // 3.1. A zero direction component gives an infinite t, or NaN when the eye lies on that
        // plane, and NaN makes near <= far false.
        double t1 = (lo[i] - o[i]) / d[i];
        double t2 = (hi[i] - o[i]) / d[i];
        near = Math.max(near, Math.min(t1, t2));
        far = Math.min(far, Math.max(t1, t2));
      }
      // Only entities for which method_5863 is true count, and among them the smallest entry
      // distance wins.
      if (e.method_5863() && near <= far && near < bestT) {
        best = e;
        bestT = near;
      }
    }
    return best;
  }

  /**
   * The server level ticks, then queued server tasks run, then the client end-tick listeners fire,
   * so the client sees this tick's server work.
   */
  private void clientTick() {
    serverLevel.tick();
    server.runTasks();
    ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
  }

  /** One frame: the queued render calls, the entities, the world render event and the open screen. */
  @SuppressWarnings("unchecked")
  private class_4597.class_4598 renderFrame() {
    // Queued render calls run first, so textures they create exist before anything draws.
    RenderSystem.replayQueue();
    class_4597.class_4598 buffers = mc.method_22940().method_23000();
    // drawn is cleared so the returned buffers list only this frame's batches.
    buffers.drawn.clear();
    if (mc.field_1724 != null) {
      class_310.Camera camera = mc.field_1773.method_19418();
      camera.update(mc.field_1724);
      Vector3f look = camera.method_19335();
      float aspect = (float) mc.method_22683().method_4480() / mc.method_22683().method_4507();
      // 70 degree vertical field of view with near 0.05 and far 256; the view looks from the
      // origin along the camera vector because entity positions are passed relative to the camera.
      RenderSystem.setMatrices(new Matrix4f().perspective((float) Math.toRadians(70), aspect, 0.05f, 256f),
          new Matrix4f().lookAt(new Vector3f(), look, new Vector3f(0, 1, 0)));
      class_243 cam = camera.method_19326();
      for (class_1297 e : mc.field_1687.method_18112()) {
        class_243 rel = e.method_19538().method_1020(cam);
        // method_5640 gets the squared distance rel·rel; for example rel (0, 0, 3) gives 9.
        if (!e.method_5640(rel.method_1026(rel))) {
          continue;
        }
        // The renderer is created once per type from the registered factory and cached; a type
        // with no registered factory fails here.
        class_897<class_1297> renderer = renderers.computeIfAbsent(e.getType(),
            t -> ((class_5617<class_1297>) EntityRendererRegistry.get((class_1299<class_1297>) t)).create(new class_5617.class_5618()));
        class_4587 pose = new class_4587();
        pose.translate(rel.field_1352, rel.field_1351, rel.field_1350);
        renderer.method_3936(e, 0, 1, pose, buffers, 0xF000F0);
      }
      // The entity batches are drawn before the translucent event fires, so the event's listeners
      // draw after the entities.
      buffers.drawAll();
      WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(camera));
    }
    // The open screen draws last, at the current pointer position.
    if (mc.field_1755 != null) {
      mc.field_1755.method_25394(new class_332(), (int) mc.field_1729.x, (int) mc.field_1729.y, 1);
    }
    return buffers;
  }

  private static void click(class_437 screen, String label) {
    click(screen, label, 0);
  }

  /** A click on the widget whose label starts with {@code label}, {@code dx} right of its centre. */
  private static void click(class_437 screen, String label, double dx) {
    // Walks a copy, since a click may change the screen's children while the list is being walked.
    for (Widget w : new ArrayList<>(screen.children())) {
      // The first child whose label starts with the text wins; for example "Apply" would also
      // match a label "Apply all".
      if (w.getMessage().getString().startsWith(label)) {
        screen.method_25402(w.center()[0] + dx, w.center()[1], 0);
        return;
      }
    }
    throw new IllegalStateException("No \"" + label + "\" on " + describe(screen));
  }

  /** The screen's title and what it draws. */
  private static String describe(class_437 screen) {
    if (screen == null) {
      return "no screen";
    }
    class_332 context = new class_332();
    // Renders into a fresh class_332 with the pointer at (0, 0) and lists the texts it collected,
    // with empty strings removed.
    screen.method_25394(context, 0, 0, 1);
    List<String> texts = new ArrayList<>(context.texts);
    texts.removeIf(String::isEmpty);
    return screen.getClass().getSimpleName() + " " + texts;
  }
}

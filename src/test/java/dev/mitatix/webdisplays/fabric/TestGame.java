/*
 * Builds the game the fabric tests run in. load() boots the mod once per JVM, and each TestGame
 * instance wires a fresh server level, client level and one player per side sharing a UUID. The
 * helpers drive it in the game's order: click on client then server, tick the server before the
 * client, render the client entities, and press widgets on MC's open screen. MC is static and
 * shared, so the constructor overwrites its level and player and disconnect() clears them along
 * with the open screen.
 */
package dev.mitatix.webdisplays.fabric;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.Widget;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * The game around the mod for the tests: the mod loaded from fabric.mod.json's entrypoints (once
 * per JVM, game directory in a temporary folder, GL context in a hidden window), a server level
 * mirrored to the client level, and a player on each side holding the placer at the origin,
 * looking south at a wall whose north face is z = 3.
 */
public final class TestGame {
  /**
   * One client shared by every test in the JVM; each instance writes its own level and player into
   * it.
   */
  public static final class_310 MC = class_310.method_1551();
  /**
   * Set before the loading work starts, so a load that throws is not attempted again.
   */
  private static boolean loaded;

  public final MinecraftServer server = new MinecraftServer();
  public final class_1937 serverLevel = new class_1937(false);
  public final class_1937 clientLevel = new class_1937(true);
  public final class_3222 serverPlayer;
  public final class_1657 player;

  public TestGame() throws Exception {
    // load() comes first so the placer item exists before hold() and the entrypoints have
    // registered their listeners.
    load();
    UUID uuid = UUID.randomUUID();
    // Mirrored before any player or entity is made, so what the server level gains appears in the
    // client level, where client() finds it by the same id.
    serverLevel.mirrorTo(clientLevel);
    // Both players share one UUID, so they stand for the same player on the two sides.
    serverPlayer = new class_3222(server, serverLevel, uuid);
    player = new class_1657(clientLevel, uuid);
    MC.field_1687 = clientLevel;
    MC.field_1724 = player;
    ClientPlayNetworking.connect(serverPlayer);
    hold(WebDisplaysMod.SCREEN_PLACER);
  }

  /** Runs the "main" and "client" entrypoints named in fabric.mod.json, as the loader does. */
  public static synchronized void load() throws Exception {
    if (loaded) {
      return;
    }
    loaded = true;
    // A fresh temporary game directory keeps the config files and natives written by tests apart
    // from any real directory and from earlier runs.
    FabricLoader.getInstance().setGameDir(Files.createTempDirectory("webdisplays-fabric-test"));
    if (!GLFW.glfwInit()) {
      throw new IllegalStateException("No display: run under xvfb-run");
    }
    // The window is hidden but still needs a display; its size comes from MC's method_22683, and
    // its context must be current on this thread before GL.createCapabilities.
    GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
    GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(MC.method_22683().width, MC.method_22683().height, "test", 0, 0));
    GL.createCapabilities();
    RenderSystem.initRenderThread();
    ((ModInitializer) entrypoint("main")).onInitialize();
    ((ClientModInitializer) entrypoint("client")).onInitializeClient();
  }

  public static Object entrypoint(String name) throws Exception {
    String json;
    try (InputStream in = TestGame.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
      json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // Takes the first string in the named array, so "client": ["a.B"] yields a.B; entries written
    // as objects do not match.
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
    if (!m.find()) {
      throw new IllegalStateException("No " + name + " entrypoint");
    }
    // Each call builds a new instance through the public no-argument constructor; nothing is
    // cached.
    return Class.forName(m.group(1)).getConstructor().newInstance();
  }

  /** Leaves the world as the client does on disconnect. */
  public void disconnect() {
    // The event fires while MC still holds the level and player, so listeners see the world being
    // left; the fields are cleared only afterwards.
    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, MC);
    ClientPlayNetworking.connect(null);
    MC.field_1687 = null;
    MC.field_1724 = null;
    MC.method_1507(null);
  }

  public void hold(class_1792 item) {
    serverPlayer.setStackInHand(class_1268.field_5808, new class_1799(item));
    player.setStackInHand(class_1268.field_5808, new class_1799(item));
  }

  /** A placer click on a wall, on the client then on the server, as the game sends it. */
  public void click(class_243 hit, class_2350 face) {
    class_1792 item = player.method_6047().method_7909();
    // Client first, then server, with the same hit point and face, each context carrying its own
    // level and player.
    item.method_7884(new class_1838(clientLevel, player, hit, face));
    item.method_7884(new class_1838(serverLevel, serverPlayer, hit, face));
  }

  /** Places a screen with two clicks on one face; returns the newest server entity, if any. */
  public ScreenEntity place(class_243 a, class_243 b, class_2350 face) {
    click(a, face);
    click(b, face);
    ScreenEntity newest = null;
    // Keeps the last entity the server level yields as the newest; every entity there is cast to
    // ScreenEntity, and an empty level gives null.
    for (class_1297 e : serverLevel.method_18112()) {
      newest = (ScreenEntity) e;
    }
    return newest;
  }

  /** A 4 x 2 screen on the wall in front of the player, centred on the player's eye height. */
  public ScreenEntity placeInFront() {
    // The corners are 4 apart in x and 2 apart in y on the z = 3 plane, so the centre height is
    // 1.53.
    return place(new class_243(-2, 0.53, 3), new class_243(2, 2.53, 3), class_2350.field_11043);
  }

  public ScreenEntity client(ScreenEntity server) {
    return (ScreenEntity) clientLevel.method_8469(server.method_5628());
  }

  public void tick(int count) throws InterruptedException {
    for (int i = 0; i < count; i++) {
      // Server level first, then its queued tasks, then the client tick event, so the client sees
      // what the server did in the same tick.
      serverLevel.tick();
      server.runTasks();
      ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(MC);
      // The 20 ms pause gives background threads real time, so the 250 ticks of tickUntil last
      // about 5 seconds.
      Thread.sleep(20);
    }
  }

  /** Ticks until {@code done} holds, at most 5 seconds. */
  public void tickUntil(BooleanSupplier done) throws InterruptedException {
    // Returns quietly when time runs out, so callers assert on the result afterwards.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      tick(1);
    }
  }

  /** One frame: queued render calls, every client entity through its renderer, the world event. */
  @SuppressWarnings("unchecked")
  public class_4597.class_4598 render() {
    RenderSystem.replayQueue();
    class_310.Camera camera = MC.field_1773.method_19418();
    camera.update(player);
    // Uses a 70 degree view at an 854:480 aspect looking out from the origin, because the entity
    // poses below are already relative to the camera.
    RenderSystem.setMatrices(new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 256f),
        new Matrix4f().lookAt(new Vector3f(), camera.method_19335(), new Vector3f(0, 1, 0)));
    class_4597.class_4598 buffers = MC.method_22940().method_23000();
    // Cleared so the returned buffers hold only what this frame drew.
    buffers.drawn.clear();
    for (class_1297 e : clientLevel.method_18112()) {
      // Each entity is shifted by its position minus the camera's, and a new renderer is built
      // from the registered factory for every entity on every frame.
      class_243 rel = e.method_19538().method_1020(camera.method_19326());
      class_4587 pose = new class_4587();
      pose.translate(rel.field_1352, rel.field_1351, rel.field_1350);
      ((class_5617<class_1297>) EntityRendererRegistry.get((class_1299<class_1297>) e.getType()))
          .create(new class_5617.class_5618()).method_3936(e, 0, 1, pose, buffers, 0xF000F0);
    }
    // Entities are flushed before the AFTER_TRANSLUCENT event, so anything drawn there comes after
    // them.
    buffers.drawAll();
    WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(camera));
    return buffers;
  }

  /** Clicks the widget of the open screen whose label starts with {@code label}. */
  public static void press(String label) {
    class_437 screen = MC.field_1755;
    // Iterates over a copy because a click can change the screen's children; the first label
    // starting with the text wins and is clicked at its centre with button 0.
    for (Widget w : new ArrayList<>(screen.children())) {
      if (w.getMessage().getString().startsWith(label)) {
        screen.method_25402(w.center()[0], w.center()[1], 0);
        return;
      }
    }
    // No match fails the test and names the screen that was open.
    throw new AssertionError("No " + label + " on " + screen);
  }

}

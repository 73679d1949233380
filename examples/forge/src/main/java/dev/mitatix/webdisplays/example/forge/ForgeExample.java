/*
 * Drives the mod's Forge side through one scripted session on a single thread, printing what each
 * step did. run opens the window first. loadMod then finds the mod class in its jar, registers the
 * annotated subscribers and posts the registration and setup events, keeping the renderers and key
 * mappings that later steps use. After that, scripted clicks and keys alternate with server.tick,
 * clientTick and renderFrame. The fields hold one server, one server level, one client level and a
 * pair of players shared by every helper: useOn and the interact calls run on both sides, while
 * pick, screens and renderFrame read only the client level.
 */
package dev.mitatix.webdisplays.example.forge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.client.NativeBootstrap;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;
import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.browser.CefBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Plays FML and the game around the mod for a short session: finds the {@code @Mod} class named by
 * mods.toml in the mod jar, constructs it, registers the jar's {@code @Mod.EventBusSubscriber}
 * classes on their bus, fires the setup and registration events, makes a GL context, presses Download
 * on the Chromium prompt if the first title screen shows one and ticks until Chromium is ready or
 * failed, makes a server and a client level and a player, then places a screen, points it at the URL
 * given on the command line, loads its saved form back into a new screen, shows it, interacts with
 * it, opens the settings through the registered config screen factory, removes the screen with the
 * placer, places a second one, sets its controls and destroys it through its config screen, logs out
 * and shuts down. Prints what each step did.
 *
 * <p>Usage: {@code ForgeExample <url>} (run under xvfb-run; {@code -Dwebdisplays.nativeDir=<dir>}
 * starts the stand-in Chromium from a dev natives folder).
 */
public final class ForgeExample {
  /**
   * Matches the first modId = "..." in mods.toml; for example modId = "abc" gives abc, and any
   * later modId line is not read.
   */
  private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
  /**
   * Window size, also used for the projection's aspect ratio and for centring pointer events at
   * 427 x 240.
   */
  private static final int WIDTH = 854;
  private static final int HEIGHT = 480;

  private final Minecraft mc = Minecraft.m_91087_();
  /**
   * Mod bus for registration and setup events; subscribers marked with bus MOD are registered
   * here, all others on MinecraftForge.EVENT_BUS.
   */
  private final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
  private final MinecraftServer server = new MinecraftServer();
  private final ServerLevel serverLevel = new ServerLevel(server);
  private final ClientLevel clientLevel = new ClientLevel();
  /**
   * Filled from the RegisterKeyMappingsEvent in loadMod; the R step finds its mapping here.
   */
  private final List<KeyMapping> keyMappings = new ArrayList<>();
  /**
   * Providers by entity type, taken from the RegisterRenderers event in loadMod and null until
   * then.
   */
  private Map<EntityType<?>, EntityRendererProvider<?>> renderers;
  private ServerPlayer serverPlayer;
  private LocalPlayer player;
  /**
   * Read from mods.toml by loadMod; registry ids and the config file name are built from it.
   */
  private String modId;
  private long window;

  /**
   * Exits with 2 when the URL is missing and with 0 once run returns, even if other non-daemon
   * threads are still running.
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("Usage: ForgeExample <url>");
      System.exit(2);
    }
    // The game ships log4j-core; its default configuration shows INFO and up.
    System.setProperty("org.apache.logging.log4j.level", "INFO");
    new ForgeExample().run(args[0]);
    System.exit(0);
  }

  private void run(String url) throws Exception {
    // A fresh temporary game directory for every run, so no config from an earlier run is present.
    Path gameDir = Files.createTempDirectory("webdisplays-forge-");
    FMLPaths.setGameDir(gameDir);
    step("Game directory " + gameDir + ", side " + FMLEnvironment.dist);
    // The window opens before loadMod, so a GL context is current during the mod's setup events.
    openWindow();
    loadMod();

    step("First title screen");
    mc.m_91152_(new TitleScreen());
    clientTick();
    Screen prompt = mc.f_91080_;
    System.out.println("  shown: " + describe(prompt));
    // The Download path runs only if the tick replaced the title screen.
    if (!(prompt instanceof TitleScreen)) {
      click(prompt, widget(prompt, "Download"));
      System.out.println("  after Download: " + describe(mc.f_91080_));
      NativeBootstrap.Phase phase = NativeBootstrap.phase();
      String status = "";
      // At most 500 rounds with 10 ms sleeps. The condition tests the phase read at the start of
      // the previous round, so one more tick runs after READY or FAILED is first read. status
      // starts empty, so the first non-empty status prints.
      for (int ticks = 0; ticks < 500 && phase != NativeBootstrap.Phase.READY && phase != NativeBootstrap.Phase.FAILED; ticks++) {
        phase = NativeBootstrap.phase();
        Thread.sleep(10);
        clientTick();
        if (!NativeBootstrap.status().getString().equals(status)) {
          status = NativeBootstrap.status().getString();
          System.out.println("  tick " + ticks + ": " + status);
        }
      }
    }

    step("Joining a world");
    UUID uuid = UUID.randomUUID();
    // The client level watches the server level from before any entity exists, so placed entities
    // can reach it and keep their ids.
    serverLevel.addWatcher(clientLevel);
    // Both players share one UUID and are both set up in the loop below.
    serverPlayer = new ServerPlayer(serverLevel, uuid, 0);
    player = new LocalPlayer(clientLevel, uuid, new Connection(server, serverPlayer));
    // Both players stand at (0.5, 64, 0.5) looking along +z, toward the wall at z=3.
    for (Player p : List.<Player>of(serverPlayer, player)) {
      p.m_6034_(0.5, 64, 0.5);
      p.lookAlong(new Vec3(0, 0, 1));
    }
    mc.f_91073_ = clientLevel;
    mc.f_91074_ = player;
    mc.m_91152_(null);
    // The placer is looked up by modId and screen_placer, so it must already be registered by
    // loadMod's events.
    Item placer = ForgeRegistries.ITEMS.getValue(new ResourceLocation(modId, "screen_placer"));
    hold(new ItemStack(placer));
    System.out.println("  player " + uuid + " at " + player.m_20182_() + " holding the placer, facing a wall at z=3");

    step("Placing a screen (two clicks on the wall's north face)");
    // The server's reply is printed for each click: a second corner on another face, the first
    // corner repeated, and a corner 26.5 by 21.5 away. The last first-corner click leaves a corner
    // pending for the preview.
    useOn(new Vec3(-1.5, 64.5, 3), Direction.NORTH, "first corner");
    useOn(new Vec3(1.5, 66.5, 3), Direction.WEST, "second corner on another face");
    useOn(new Vec3(-1.5, 64.5, 3), Direction.NORTH, "first corner again");
    useOn(new Vec3(25, 86, 3), Direction.NORTH, "a far corner");
    useOn(new Vec3(-1.5, 64.5, 3), Direction.NORTH, "first corner again");
    // The crosshair hit is set to the opposite corner before the render stage event, so listeners
    // can draw the pending outline.
    mc.f_91077_ = new BlockHitResult(new Vec3(1.5, 66.5, 3), Direction.NORTH);
    MultiBufferSource.BufferSource shared = mc.m_91269_().m_110104_();
    // The render stage event is posted directly, and listeners draw into the shared buffer source
    // read below.
    MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
        new PoseStack(), mc.f_91063_.m_109153_()));
    // lines is null when nothing drew lines, and then 0 and - are printed; otherwise entries 3 to
    // 6 of the first vertex are printed as its colour.
    BufferBuilder lines = shared.buffers().get(RenderType.m_110504_());
    System.out.println("  preview outline before the second click: " + (lines == null ? 0 : lines.vertices().size())
        + " line vertices, colour " + (lines == null ? "-" : Arrays.toString(Arrays.copyOfRange(lines.vertices().get(0), 3, 7))));
    useOn(new Vec3(1.5, 66.5, 3), Direction.NORTH, "opposite corner");
    // One server tick so the placed entity reaches the client level before onlyScreen reads it.
    server.tick();
    // Throws unless the client sees exactly one non-player entity.
    Entity screen = onlyScreen();
    System.out.println("  client sees " + screen.getType() + " #" + screen.m_19879_() + " at " + screen.m_20182_()
        + ", box " + screen.getBoundingBox());

    step("Configuring it (right-click with the placer)");
    Entity target = pick();
    System.out.println("  crosshair entity: #" + (target == null ? "none" : target.m_19879_()));
    // The server side is found by the client entity's id through m_6815_, so both levels must
    // agree on ids.
    System.out.println("  client interact: " + target.m_6096_(player, InteractionHand.MAIN_HAND)
        + ", server interact: " + serverLevel.m_6815_(target.m_19879_()).m_6096_(serverPlayer, InteractionHand.MAIN_HAND));
    Screen config = mc.f_91080_;
    System.out.println("  shown: " + describe(config));
    // The first widget is taken as the URL field. It is clicked to focus it, and Ctrl+A selects
    // its text so the typed URL replaces it.
    AbstractWidget urlField = config.widgets().get(0);
    click(config, urlField);
    config.m_7933_(GLFW.GLFW_KEY_A, 0, GLFW.GLFW_MOD_CONTROL);
    for (char c : url.toCharArray()) {
      config.m_5534_(c, 0);
    }
    click(config, widget(config, "Apply"));
    System.out.println("  after Apply: " + describe(mc.f_91080_));
    // Two server ticks before reading the message and the saved tag.
    server.tick();
    server.tick();
    System.out.println("  server message: " + lastMessage());
    CompoundTag saved = serverLevel.m_6815_(screen.m_19879_()).save(new CompoundTag());
    System.out.println("  server screen data: " + saved);
    System.out.println("  client box now " + screen.getBoundingBox());
    // A new entity of the same type is loaded from the saved tag, so the printed state shows which
    // fields survive the round trip.
    ScreenEntity loaded = (ScreenEntity) screen.getType().create(serverLevel);
    loaded.load(saved);
    ScreenState state = loaded.state();
    System.out.println("  loaded into a new screen: url " + state.url() + ", size " + state.width() + " x " + state.height()
        + ", facing " + state.facing() + ", mode " + state.mode() + ", owner " + state.owner());

    step("Ticking until the screen shows something");
    hold(ItemStack.EMPTY);
    RenderType textured = null;
    int ticks = 0;
    // At most 400 rounds, each a client tick, a server tick, a frame and 10 ms; the loop ends on
    // the first frame that has a textured render type.
    for (; ticks < 400 && textured == null; ticks++) {
      clientTick();
      server.tick();
      textured = renderFrame(screen);
      Thread.sleep(10);
    }
    if (textured == null) {
      System.out.println("  nothing shown after " + ticks + " ticks; overlay: " + mc.f_91065_.overlay());
    } else {
      System.out.println("  shown after " + ticks + " ticks: " + textured + ", " + describeTexture(textured.texture()));
    }

    // The page steps run only when at least one browser is open; otherwise they are skipped and
    // the settings step follows.
    boolean web = !CefApp.openBrowsers().isEmpty();
    if (web) {
      step("Attack-click on the page (empty hand)");
      // post returns whether a listener canceled the event, and shouldSwingHand is printed next to
      // it.
      InputEvent.InteractionKeyMappingTriggered attack = new InputEvent.InteractionKeyMappingTriggered(true);
      System.out.println("  attack canceled by the mod: " + MinecraftForge.EVENT_BUS.post(attack)
          + ", swing: " + attack.shouldSwingHand());
      System.out.println("  page received: " + lastEvents(4));

      step("R for the interaction screen");
      // Finds the registered mapping bound to R; the run stops with an exception if there is none.
      KeyMapping interact = keyMappings.stream().filter(k -> k.getKey() == GLFW.GLFW_KEY_R).findFirst().orElseThrow();
      interact.click();
      clientTick();
      Screen interaction = mc.f_91080_;
      System.out.println("  shown: " + describe(interaction));
      renderFrame(screen);
      // The pointer is put at the window centre, 427 x 240, and every event below uses that point.
      mc.f_91067_.setPosition(WIDTH / 2.0, HEIGHT / 2.0);
      interaction.m_94757_(WIDTH / 2.0, HEIGHT / 2.0);
      interaction.m_6375_(WIDTH / 2.0, HEIGHT / 2.0, 0);
      interaction.m_6348_(WIDTH / 2.0, HEIGHT / 2.0, 0);
      interaction.m_7933_(GLFW.GLFW_KEY_H, GLFW.glfwGetKeyScancode(GLFW.GLFW_KEY_H), 0);
      interaction.m_5534_('h', 0);
      interaction.m_7920_(GLFW.GLFW_KEY_H, GLFW.glfwGetKeyScancode(GLFW.GLFW_KEY_H), 0);
      // Left shift is held only around the scroll of 1.0 and released right after, so later input
      // is unshifted.
      InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
      interaction.m_6050_(WIDTH / 2.0, HEIGHT / 2.0, 1.0);
      InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
      System.out.println("  page received: " + lastEvents(8));
      // Escape goes to the interaction screen; the shown screen and the last two page events are
      // printed afterwards.
      interaction.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
      System.out.println("  after Esc: " + describe(mc.f_91080_) + ", page: " + lastEvents(2));
    }

    step("Settings through the registered config screen factory");
    // Uses the factory registered through ModLoadingContext during construction or setup;
    // orElseThrow stops the run if none was registered.
    ConfigScreenHandler.ConfigScreenFactory factory =
        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
    mc.m_91152_(factory.screenFunction().apply(mc, null));
    Screen settings = mc.f_91080_;
    System.out.println("  shown: " + describe(settings));
    // Presses and releases at xFor(0.6) on the Max browsers slider before Done saves.
    AbstractSliderButton browsers = (AbstractSliderButton) widget(settings, "Max browsers");
    settings.m_6375_(browsers.xFor(0.6), browsers.centerY(), 0);
    settings.m_6348_(browsers.xFor(0.6), browsers.centerY(), 0);
    click(settings, widget(settings, "Done"));
    System.out.println("  after Done: " + describe(mc.f_91080_));
    // Only the browsers. lines of the written properties file are printed.
    System.out.println("  saved: " + Files.readAllLines(FMLPaths.CONFIGDIR.get().resolve(modId + "-client.properties"))
        .stream().filter(l -> l.startsWith("browsers.")).toList());

    step("Attacking the screen with the placer");
    hold(new ItemStack(placer));
    InputEvent.InteractionKeyMappingTriggered attack = new InputEvent.InteractionKeyMappingTriggered(true);
    System.out.println("  attack canceled by the mod: " + MinecraftForge.EVENT_BUS.post(attack));
    // The entity under the crosshair is hurt on the server through its id, and the server's last
    // message is printed.
    Entity hit = pick();
    System.out.println("  server hurt: " + serverLevel.m_6815_(hit.m_19879_()).m_6469_(new DamageSource(serverPlayer), 1f)
        + ", message: " + lastMessage());
    // One server tick and one client tick let the removal reach the client before the screens are
    // counted.
    server.tick();
    clientTick();
    System.out.println("  screens left on the client: " + screens().size());

    step("Placing a second screen (two clicks further right on the wall)");
    // Corners 2 apart in x (2.5 to 4.5) and 1 apart in y (64.5 to 65.5), to the right of the first
    // screen's x range.
    useOn(new Vec3(2.5, 64.5, 3), Direction.NORTH, "first corner");
    useOn(new Vec3(4.5, 65.5, 3), Direction.NORTH, "opposite corner");
    server.tick();
    // onlyScreen works here only because the first screen was removed in the attack step.
    Entity second = onlyScreen();
    System.out.println("  client sees " + second.getType() + " #" + second.m_19879_() + " at " + second.m_20182_()
        + ", box " + second.getBoundingBox());

    step("Its controls through the config screen (right-click with the placer)");
    // The player looks from the eye toward the screen's position, so pick's 5-block ray reaches
    // it.
    player.lookAlong(second.m_20182_().m_82546_(player.m_20299_(1f)));
    target = pick();
    System.out.println("  crosshair entity: #" + (target == null ? "none" : target.m_19879_()));
    target.m_6096_(player, InteractionHand.MAIN_HAND);
    config = mc.f_91080_;
    System.out.println("  shown: " + describe(config));
    click(config, widget(config, "Keep aspect"));
    click(config, widget(config, "Keep alive"));
    AbstractSliderButton volume = (AbstractSliderButton) widget(config, "Volume");
    // Presses and releases at xFor(0.8) on the Volume slider.
    config.m_6375_(volume.xFor(0.8), volume.centerY(), 0);
    config.m_6348_(volume.xFor(0.8), volume.centerY(), 0);
    click(config, widget(config, "Apply"));
    server.tick();
    // Read from the client entity, so it shows what reached the client after Apply and one server
    // tick.
    state = ((ScreenEntity) second).state();
    System.out.println("  after Apply the client holds: keep aspect " + state.keepAspectRatio() + ", keep alive "
        + state.keepAlive() + ", volume " + state.volume());

    step("Destroying it through its config screen");
    target.m_6096_(player, InteractionHand.MAIN_HAND);
    config = mc.f_91080_;
    // Two presses: the second button is found only by its label Click again to destroy, so it must
    // follow the first.
    click(config, widget(config, "Destroy screen"));
    click(config, widget(config, "Click again to destroy"));
    System.out.println("  after the second press: " + describe(mc.f_91080_));
    // One server tick and one client tick before checking that the id is gone in both levels.
    server.tick();
    clientTick();
    System.out.println("  gone on the server: " + (serverLevel.m_6815_(second.m_19879_()) == null)
        + ", on the client: " + (clientLevel.m_6815_(second.m_19879_()) == null));

    step("Logging out");
    // LoggingOut is posted while mc.f_91073_ and mc.f_91074_ are still set; they are cleared only
    // afterwards.
    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    mc.f_91073_ = null;
    mc.f_91074_ = null;
    // Replays the render calls the logout listeners queued, so released textures are gone before
    // the registered ones are listed.
    RenderSystem.replayQueue();
    System.out.println("  textures still registered: " + mc.m_91097_().textures().keySet()
        + ", open pages: " + CefApp.openBrowsers().size());

    step("Shutting down");
    // The shutdown event fires while the GL context still exists; the window is destroyed only
    // after the listeners return.
    MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent());
    System.out.println("  Chromium: " + CefApp.getState());
    GLFW.glfwDestroyWindow(window);
    GLFW.glfwTerminate();
  }

  // ------------------------------------------------------------------ FML's part

  /** Finds the mod in the jar named by mods.toml, as FML does, and fires the loading events. */
  private void loadMod() throws Exception {
    ClassLoader loader = ForgeExample.class.getClassLoader();
    // mods.toml is found through this class's loader, and its URL also points to the jar that is
    // scanned below.
    URL toml = loader.getResource("META-INF/mods.toml");
    String text;
    try (InputStream in = toml.openStream()) {
      text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher m = MOD_ID.matcher(text);
    if (!m.find()) throw new IOException("No modId in " + toml);
    modId = m.group(1);
    step("Loading mod " + modId + " from " + toml);
    // Language is loaded for modId before the key mapping names are printed through Language.get.
    Language.load(loader, modId);

    Class<?> modClass = null;
    List<Class<?>> subscribers = new ArrayList<>();
    // The URL must be a jar: URL, since it is cast to JarURLConnection; every .class entry of that
    // jar is then looked at.
    try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
      for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
        String name = e.nextElement().getName();
        if (!name.endsWith(".class")) continue;
        // Classes are loaded with initialize set to false, so static initialisers do not run just
        // because the jar is scanned.
        Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
        Mod mod = c.getAnnotation(Mod.class);
        // If several classes carry @Mod with this id, the last one found in jar order is kept.
        if (mod != null && mod.value().equals(modId)) modClass = c;
        Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
        // A class counts as a subscriber when its modid is empty or equal to modId and its value
        // lists the current dist; bus MOD picks modBus, any other bus the game bus.
        if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
            && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
          (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
          subscribers.add(c);
        }
      }
    }
    if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class in the jar");
    // The mod class is constructed only after all subscribers are registered, so its constructor
    // runs with them in place.
    modClass.getDeclaredConstructor().newInstance();
    System.out.println("  constructed " + modClass.getName() + "; event subscribers: "
        + subscribers.stream().map(Class::getSimpleName).toList());

    // Entity types are registered before items. Common setup then runs its queued work at once,
    // and client setup comes before the renderer and key mapping events, whose results are kept in
    // fields.
    modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
    modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
    FMLCommonSetupEvent common = new FMLCommonSetupEvent();
    modBus.post(common);
    common.runQueuedWork();
    modBus.post(new FMLClientSetupEvent());
    EntityRenderersEvent.RegisterRenderers rendererEvent = new EntityRenderersEvent.RegisterRenderers();
    modBus.post(rendererEvent);
    renderers = rendererEvent.providers();
    RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
    modBus.post(keyEvent);
    keyMappings.addAll(keyEvent.mappings());

    System.out.println("  entity types: " + ForgeRegistries.ENTITY_TYPES.entries());
    System.out.println("  items: " + ForgeRegistries.ITEMS.entries().keySet());
    // Fires the tab contents event for two tabs and prints the class names of the entries
    // listeners added to each.
    for (ResourceLocation tab : List.of(CreativeModeTabs.f_256869_, new ResourceLocation("minecraft", "building_blocks"))) {
      BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
      modBus.post(event);
      System.out.println("  creative tab " + tab + ": " + event.entries().stream().map(i -> i.getClass().getSimpleName()).toList());
    }
    System.out.println("  renderers: " + renderers.keySet() + "; key mappings: "
        + keyMappings.stream().map(k -> Language.get(k.getName()) + " = " + k.m_90863_().getString()).toList());
    System.out.println("  config screen factory: "
        + ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).isPresent());
  }

  // ------------------------------------------------------------------ the game's part

  private void openWindow() {
    if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed (no display?)");
    GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
    window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "example", 0, 0);
    if (window == 0) throw new IllegalStateException("No GL window");
    GLFW.glfwMakeContextCurrent(window);
    GL.createCapabilities();
    RenderSystem.initRenderThread();
    // The projection is set once here; renderFrame sets only the pose.
    RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(70), (float) WIDTH / HEIGHT, 0.05f, 1000f));
    System.out.println("  GL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));
  }

  private void clientTick() {
    // START then END with nothing in between; server ticks are run separately by the caller.
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
  }

  /** Renders the world's screen entities with their registered renderer; returns the textured draw, if any. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private RenderType renderFrame(Entity screen) {
    RenderSystem.replayQueue();
    // A fresh buffer source each call, so the returned render type comes only from this frame.
    MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
    Vector3f look = mc.f_91063_.m_109153_().m_253058_();
    PoseStack pose = new PoseStack();
    // The pose is turned to look along the camera vector and then moved by the screen's offset
    // from the camera, so the renderer draws in camera-relative space.
    pose.m_85850_().m_252922_().lookAlong(look, new Vector3f(0, 1, 0));
    Vec3 rel = screen.m_20182_().m_82546_(camera);
    pose.translate(rel.f_82479_, rel.f_82480_, rel.f_82481_);
    EntityRenderer renderer = renderers.get(screen.getType()).create(new EntityRendererProvider.Context());
    renderer.m_7392_(screen, 0f, 1f, pose, buffers, 0);
    // Returns the first buffered render type that has a texture, or null, which makes the caller
    // keep ticking.
    return buffers.buffers().keySet().stream().filter(t -> t.texture() != null).findFirst().orElse(null);
  }

  private String describeTexture(ResourceLocation location) {
    AbstractTexture texture = mc.m_91097_().getTexture(location);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.glId());
    int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
    int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
    ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
    GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
    // Byte offset of the centre pixel: for 1024x512 it is (256*1024 + 512)*4 = 1050624.
    int centre = ((h / 2) * w + w / 2) * 4;
    // The bytes are in B, G, R, A order, so they are printed from offset 3 down to 0 to read as
    // ARGB.
    return String.format("GL texture %d is %dx%d, centre pixel ARGB %02X%02X%02X%02X", texture.glId(), w, h,
        pixels.get(centre + 3), pixels.get(centre + 2), pixels.get(centre + 1), pixels.get(centre));
  }

  /**
   * The same stack object goes into both players' main hands, so both sides hold one instance.
   */
  private void hold(ItemStack stack) {
    serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
    player.setItemInHand(InteractionHand.MAIN_HAND, stack);
  }

  /** A right-click on a block face: the item's use runs on the client, then on the server. */
  private void useOn(Vec3 point, Direction face, String what) {
    // The item comes from the client player's hand; its use runs with the client level first and
    // the server level second, on the same hit.
    Item item = player.m_21205_().m_41720_();
    BlockHitResult hit = new BlockHitResult(point, face);
    item.m_6225_(new UseOnContext(clientLevel, player, hit));
    item.m_6225_(new UseOnContext(serverLevel, serverPlayer, hit));
    System.out.println("  " + what + " " + point + " " + face + " -> \"" + lastMessage() + "\"");
  }

  /**
   * Returns an empty string when the server player has no messages yet, so callers can print it
   * without a check.
   */
  private String lastMessage() {
    List<Component> messages = serverPlayer.messages();
    return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
  }

  /**
   * Every non-player client entity counts, so the counts stay right only while screens are the
   * only other entities.
   */
  private List<Entity> screens() {
    List<Entity> out = new ArrayList<>();
    clientLevel.m_104735_().forEach(e -> {
      if (!(e instanceof Player)) out.add(e);
    });
    return out;
  }

  private Entity onlyScreen() {
    List<Entity> all = screens();
    if (all.size() != 1) throw new IllegalStateException("Expected one screen, client has " + all.size());
    return all.get(0);
  }

  /** The pickable entity the crosshair ray (5 blocks) meets first. */
  private Entity pick() {
    // The ray runs 5 blocks from the eye along the look vector; each pickable box is clipped
    // against it.
    Vec3 eye = player.m_20299_(1f);
    Vec3 end = eye.m_82549_(player.m_20252_(1f).m_82490_(5));
    Entity best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Entity e : clientLevel.m_104735_()) {
      if (!e.m_6087_()) continue;
      var at = e.getBoundingBox().clip(eye, end);
      // The nearest entry point wins; for example boxes met at 2.9 and 4.0 blocks give the one at
      // 2.9.
      if (at.isPresent() && at.get().m_82546_(eye).m_82553_() < bestDistance) {
        best = e;
        bestDistance = at.get().m_82546_(eye).m_82553_();
      }
    }
    return best;
  }

  /**
   * Press then release at the widget's centre, the pair a button needs to fire.
   */
  private static void click(Screen screen, AbstractWidget w) {
    screen.m_6375_(w.centerX(), w.centerY(), 0);
    screen.m_6348_(w.centerX(), w.centerY(), 0);
  }

  /**
   * The first widget whose label starts with labelStart wins; if none does, it throws with the
   * prefix in the message.
   */
  private static AbstractWidget widget(Screen screen, String labelStart) {
    return screen.widgets().stream().filter(w -> w.getMessage().getString().startsWith(labelStart))
        .findFirst().orElseThrow(() -> new IllegalStateException("No widget " + labelStart));
  }

  private static String describe(Screen screen) {
    if (screen == null) return "no screen";
    GuiGraphics g = new GuiGraphics();
    // Renders at pointer (0, 0) with partial tick 0 and returns the collected texts after the
    // class name.
    screen.m_88315_(g, 0, 0, 0f);
    return screen.getClass().getSimpleName() + " " + g.texts();
  }

  private static String lastEvents(int n) {
    List<String> events = new ArrayList<>();
    for (CefBrowser b : CefApp.openBrowsers()) events.addAll(b.getEvents());
    // The last n events across all open browsers, taken in their order; with fewer events, all of
    // them, for example n=4 with 2 events gives both.
    return events.subList(Math.max(0, events.size() - n), events.size()).toString();
  }

  private static void step(String what) {
    System.out.println("== " + what);
  }
}

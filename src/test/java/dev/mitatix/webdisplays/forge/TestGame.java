/*
 * Builds a Forge game for tests. The static part boots the mod once per JVM and keeps the renderer
 * and key events it posted. Each instance makes a server, a server level, a client level watching
 * it, and a server player and a client player that share one UUID. Helpers drive it the way input
 * would: useOn applies the held item on the client then on the server, place does two corners and
 * a server tick, and tick posts the client tick phases and then ticks the server. render,
 * shownText, press and pageEvents read back what the player would see. All instances share MC, so
 * the last one built supplies its current level and player.
 */
package dev.mitatix.webdisplays.forge;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.mitatix.wdcef.CefApp;
import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.forge.client.ClientEvents;
import dev.mitatix.webdisplays.forge.client.ClientSetup;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

/**
 * The game around the mod for the tests: the mod loaded as FML does (once per JVM, game directory
 * in a temporary folder, GL context in a hidden window), a server level watched by the client
 * level, and a player on each side at the origin holding the placer, looking south at a wall whose
 * north face is z = 3.
 */
public final class TestGame {
  /**
   * The one client, shared by all instances; every constructor overwrites its level and player
   * fields.
   */
  public static final Minecraft MC = Minecraft.m_91087_();
  public static final IEventBus MOD_BUS = FMLJavaModLoadingContext.get().getModEventBus();
  /**
   * Kept from load so that render and LoadTest can reach the registered providers.
   */
  public static EntityRenderersEvent.RegisterRenderers renderers;
  public static RegisterKeyMappingsEvent keys;
  /**
   * Makes load run its body once; later calls return at once whatever devNatives they pass.
   */
  private static boolean loaded;

  public final MinecraftServer server = new MinecraftServer();
  public final ServerLevel serverLevel = new ServerLevel(server);
  public final ClientLevel clientLevel = new ClientLevel();
  public final ServerPlayer serverPlayer;
  public final LocalPlayer player;

  public TestGame() throws Exception {
    // A random UUID at permission level 0.
    this(UUID.randomUUID(), 0);
  }

  public TestGame(UUID uuid, int permission) throws Exception {
    // load must come first so that the registries and WebDisplaysMod.SCREEN_PLACER exist for hold
    // below.
    load(true);
    // The watcher is added before any player or entity exists.
    serverLevel.addWatcher(clientLevel);
    serverPlayer = new ServerPlayer(serverLevel, uuid, permission);
    // Both players use the same UUID, and the client player is tied to the server player through a
    // Connection.
    player = new LocalPlayer(clientLevel, uuid, new Connection(server, serverPlayer));
    for (Player p : List.<Player>of(serverPlayer, player)) {
      // Both stand at (0.5, 64, 0.5) and look along +z toward the wall face at z = 3, which place
      // uses.
      p.m_6034_(0.5, 64, 0.5);
      p.lookAlong(new Vec3(0, 0, 1));
    }
    // Makes this game's level and player the current ones in MC.
    MC.f_91073_ = clientLevel;
    MC.f_91074_ = player;
    hold(WebDisplaysMod.SCREEN_PLACER.get());
  }

  /**
   * Loads the mod as FML does: constructs the @Mod class, registers the @EventBusSubscriber classes
   * on the bus they name, fires registration and setup. With devNatives the stand-in Chromium
   * starts from a dev natives folder.
   */
  public static synchronized void load(boolean devNatives) throws Exception {
    if (loaded) return;
    loaded = true;
    // Files the mod writes under the game directory go to a fresh temporary folder.
    FMLPaths.setGameDir(Files.createTempDirectory("webdisplays-forge-test"));
    if (devNatives) {
      // Set before WebDisplaysMod is constructed further down.
      System.setProperty("webdisplays.nativeDir", Files.createTempDirectory("natives").toString());
    }
    // Translated names resolve from here on; LoadTest reads a key mapping name through
    // Language.get.
    Language.load(TestGame.class.getClassLoader(), WebDisplaysMod.MOD_ID);
    // Without a display GLFW cannot start, and the whole load fails here.
    if (!GLFW.glfwInit()) throw new IllegalStateException("no display");
    GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
    // A hidden 854 x 480 window whose context is made current; the projection below uses the same
    // 854 / 480 ratio.
    GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(854, 480, "test", 0, 0));
    // LWJGL needs the capabilities created for the current context before any GL call.
    GL.createCapabilities();
    RenderSystem.initRenderThread();
    // A 70-degree perspective with near 0.05 and far 1000.
    RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 1000f));

    // Constructed as FML would construct the @Mod class, before any event is posted.
    new WebDisplaysMod();
    for (Class<?> c : List.of(ClientSetup.class, ClientEvents.class)) {
      // Each class goes to the bus its annotation names: MOD to MOD_BUS, anything else to the
      // Forge bus.
      Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
      (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
    }
    // Registration comes first, entity types before items, then common setup, client setup,
    // renderers and key mappings.
    MOD_BUS.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
    MOD_BUS.post(new RegisterEvent(ForgeRegistries.ITEMS));
    FMLCommonSetupEvent common = new FMLCommonSetupEvent();
    MOD_BUS.post(common);
    // Runs the work the mod queued during common setup, which the plain post above does not run.
    common.runQueuedWork();
    MOD_BUS.post(new FMLClientSetupEvent());
    // The posted events are kept in the static fields for later reads.
    MOD_BUS.post(renderers = new EntityRenderersEvent.RegisterRenderers());
    MOD_BUS.post(keys = new RegisterKeyMappingsEvent());
  }

  public void hold(Item item) {
    // One stack instance goes into both hands, so a change made through one side's stack shows on
    // the other.
    ItemStack stack = new ItemStack(item);
    serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
    player.setItemInHand(InteractionHand.MAIN_HAND, stack);
  }

  /** A right-click on a block face: the held item's use on the client, then on the server. */
  public void useOn(double x, double y, double z, Direction face) {
    BlockHitResult hit = new BlockHitResult(new Vec3(x, y, z), face);
    // Client first, then server, with the same hit.
    player.m_21205_().m_41720_().m_6225_(new UseOnContext(clientLevel, player, hit));
    serverPlayer.m_21205_().m_41720_().m_6225_(new UseOnContext(serverLevel, serverPlayer, hit));
  }

  /** Places a 3 x 2 screen on the wall in front of the player and returns its client copy. */
  public ScreenEntity place() {
    // Corners at x -1.5..1.5 and y 64.5..66.5 on z = 3 give 3 x 2, centered before the player.
    useOn(-1.5, 64.5, 3, Direction.NORTH);
    useOn(1.5, 66.5, 3, Direction.NORTH);
    // The tick lets the new entity reach the client level; the last screen listed there is
    // returned.
    server.tick();
    return screens().get(screens().size() - 1);
  }

  public List<ScreenEntity> screens() {
    List<ScreenEntity> out = new ArrayList<>();
    clientLevel.m_104735_().forEach(e -> {
      if (e instanceof ScreenEntity s) out.add(s);
    });
    return out;
  }

  public ScreenEntity serverCopy(Entity client) {
    // Looked up by the client entity's id, so it relies on the ids matching on both sides. The
    // cast throws if that entity is not a ScreenEntity.
    return (ScreenEntity) serverLevel.m_6815_(client.m_19879_());
  }

  public String lastMessage() {
    // An empty string when no message has arrived yet.
    return serverPlayer.messages().isEmpty() ? "" : serverPlayer.messages().get(serverPlayer.messages().size() - 1).getString();
  }

  /** One game tick: the client tick, then the server's. */
  public void tick() {
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    server.tick();
  }

  public boolean tickUntil(BooleanSupplier done) throws InterruptedException {
    // Up to 300 rounds with a 10 ms sleep each. It returns the final check instead of throwing, so
    // callers must assert on the result.
    for (int i = 0; i < 300; i++) {
      if (done.getAsBoolean()) return true;
      tick();
      Thread.sleep(10);
    }
    return done.getAsBoolean();
  }

  /** Renders a screen entity through its registered renderer, seen from the player's eyes. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static MultiBufferSource.BufferSource render(Entity screen) {
    // Runs queued render-thread work before drawing.
    RenderSystem.replayQueue();
    MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
    PoseStack pose = new PoseStack();
    // The view is turned along the camera's look direction with +y up. The translation by the
    // entity's position minus the camera's then draws the entity relative to the camera.
    pose.m_85850_().m_252922_().lookAlong(MC.f_91063_.m_109153_().m_253058_(), new Vector3f(0, 1, 0));
    Vec3 rel = screen.m_20182_().m_82546_(MC.f_91063_.m_109153_().m_90583_());
    pose.translate(rel.f_82479_, rel.f_82480_, rel.f_82481_);
    // A new renderer is made from the stored provider on every call.
    EntityRenderer renderer = renderers.providers().get(screen.getType()).create(new EntityRendererProvider.Context());
    // Partial tick 1 and packed light 0.
    renderer.m_7392_(screen, 0f, 1f, pose, buffers, 0);
    return buffers;
  }

  public static String shownText(Screen screen) {
    GuiGraphics g = new GuiGraphics();
    // Renders with the mouse at 0, 0, and the texts drawn are joined with |.
    screen.m_88315_(g, 0, 0, 0f);
    return String.join("|", g.texts());
  }

  /** Clicks the widget of the open screen whose label starts so. */
  public static void press(String label) {
    Screen screen = MC.f_91080_;
    // The first matching widget is used. On failure the error lists the screen's shown text.
    AbstractWidget w = screen.widgets().stream().filter(x -> x.getMessage().getString().startsWith(label))
        .findFirst().orElseThrow(() -> new AssertionError("no " + label + " in " + shownText(screen)));
    // A press and then a release at the widget's center, both with button 0.
    screen.m_6375_(w.centerX(), w.centerY(), 0);
    screen.m_6348_(w.centerX(), w.centerY(), 0);
  }

  /** What the open pages were given, in order. */
  public static List<String> pageEvents() {
    List<String> events = new ArrayList<>();
    // Events are grouped per page, in the order of openBrowsers.
    for (CefBrowser page : CefApp.openBrowsers()) events.addAll(page.getEvents());
    return events;
  }
}

/*
 * Holds the whole test game as static state. load builds the client and loads the mod once per
 * JVM, join replaces the server and player with a fresh world, and the other helpers act in that
 * world. Input helpers run a client action and then tick the server so server-side effects are
 * visible at once. Rendering helpers read what the last frame drew, the open screen's texts or a
 * texture's pixels, and page reaches a browser's page by reflection to read the input it got.
 */
package dev.mitatix.webdisplays.neoforge;

import com.mojang.blaze3d.platform.Window;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * The game around the mod for the tests: the mod loaded as FML does from neoforge.mods.toml (once per JVM, game
 * folder in a temporary directory, GL context in a hidden window), and a world where the player stands at
 * (0, 64, 0) holding the placer, facing a wall whose north face is at z = 3.
 */
public final class TestGame {
    /**
     * mc, mod and gameDir are set once by load and shared by every test; server and player are
     * replaced on each join, so references kept across a join point at the old world.
     */
    public static Minecraft mc;
    public static ModContainer mod;
    public static Path gameDir;
    public static MinecraftServer server;
    public static ServerPlayer player;

    private TestGame() {}

    /** Chromium starts from an empty dev natives folder. */
    public static void load() throws Exception {
        load(true);
    }

    /**
     * Only the first call in a JVM does anything, so only that call's devNatives flag counts;
     * later calls return at once.
     */
    public static void load(boolean devNatives) throws Exception {
        if (mc != null) {
            return;
        }
        gameDir = Files.createTempDirectory("neoforge-test");
        // Game paths are pointed at the temporary folder before the client is built, so config and
        // natives land under gameDir.
        FMLPaths.loadAbsolutePaths(gameDir);
        if (devNatives) {
            // An empty folder is given as the natives directory; the no-argument overload passes
            // true.
            System.setProperty("webdisplays.nativeDir", Files.createDirectories(gameDir.resolve("dev-natives")).toString());
        }
        // 854 x 480 puts the window centre at (427, 240), the point the interaction tests click.
        mc = new Minecraft(new Window(854, 480));
        mod = ModLoader.loadClient(TestGame.class.getClassLoader(), mc);
    }

    /** Leaves the current world, if any, and joins a new one. */
    public static void join(int permissionLevel) throws Exception {
        load();
        // A previous test's world is left first, so each join starts without the screens, browsers
        // or textures from before.
        if (mc.level != null) {
            mc.disconnect();
        }
        server = new MinecraftServer();
        player = new ServerPlayer(server.overworld(), UUID.randomUUID(), permissionLevel);
        player.setPos(0, 64, 0);
        server.addPlayer(player);
        mc.joinWorld(server, player);
        // Draws recorded while joining are dropped, so drawn finds nothing until a real frame
        // renders.
        mc.renderBuffers().bufferSource().drawn.clear();
        hold(placer());
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(WebDisplaysMod.MOD_ID, path);
    }

    public static Item placer() {
        return BuiltInRegistries.ITEM.get(id("screen_placer"));
    }

    public static void hold(Item item) {
        ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
        // The same stack goes into both the server and the client player's hand so both sides
        // agree on what is held; null gives the empty stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** One placer click on a face, run on the client then the server. */
    public static void use(Vec3 at, Direction face) {
        mc.player.lookAt(at);
        mc.hitResult = new BlockHitResult(at, face);
        // useItemOn runs on the client, and the server tick after it lets the server apply the
        // click before use returns.
        mc.useItemOn((BlockHitResult) mc.hitResult);
        server.tick();
    }

    /** Places a screen on the wall between two corners and returns the server's entity. */
    public static ScreenEntity place(double x1, double y1, double x2, double y2) {
        use(new Vec3(x1, y1, 3), Direction.NORTH);
        use(new Vec3(x2, y2, 3), Direction.NORTH);
        // The screen is taken as the last entity in the overworld's list, relying on the second
        // click having just added it.
        return (ScreenEntity) server.overworld().getAllEntities().get(server.overworld().getAllEntities().size() - 1);
    }

    public static ScreenEntity clientCopy(ScreenEntity screen) {
        return (ScreenEntity) mc.level.getEntity(screen.getId());
    }

    public static String lastMessage() {
        // Returns the server player's newest message as plain text, or the empty string when none
        // has arrived.
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).getString();
    }

    /** Game ticks (server, client, frame), each frame's draws kept until the next. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            mc.tick();
            // The draw list is cleared just before each render, so after tick it holds only the
            // last frame's batches.
            mc.renderBuffers().bufferSource().drawn.clear();
            mc.render();
        }
    }

    public static boolean tickUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 ticks with 20 ms pauses, about six seconds plus tick time. The
        // condition is checked once more at the end, so the method returns true at once if it is
        // already met and false on time-out.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            tick(1);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The batch drawn with {@code type} in the last frame, or null. */
    public static MultiBufferSource.BufferSource.Drawn drawn(String type) {
        return mc.renderBuffers().bufferSource().drawn.stream()
                .filter(d -> d.type().name().equals(type)).findFirst().orElse(null);
    }

    /** The texts the open screen draws. */
    public static String shown() {
        GuiGraphics g = new GuiGraphics();
        // Renders the open screen at mouse (0, 0) with partial tick 1 into a fresh GuiGraphics,
        // then joins the texts it recorded with a bar.
        mc.screen.render(g, 0, 0, 1);
        return String.join("|", g.texts);
    }

    public static AbstractWidget widget(String labelStart) {
        // Matching by label prefix finds buttons whose text carries a value, such as Chromium:
        // off; on failure the error lists everything the screen shows.
        return mc.screen.children().stream().filter(w -> w.getMessage().getString().startsWith(labelStart))
                .findFirst().orElseThrow(() -> new AssertionError("no " + labelStart + " in " + shown()));
    }

    /** Clicks a widget at {@code along} (0..1) of its width. */
    public static void click(AbstractWidget w, double along) {
        // For a widget at x 100 with width 200, along 0.5 gives x 200, at the widget's vertical
        // middle.
        double x = w.getX() + along * w.getWidth();
        double y = w.getY() + w.getHeight() / 2.0;
        mc.screen.mouseClicked(x, y, 0);
        // The click may close the screen, so the release is skipped when no screen is left open.
        if (mc.screen != null) {
            mc.screen.mouseReleased(x, y, 0);
        }
    }

    public static void press(String labelStart) {
        click(widget(labelStart), 0.5);
    }

    /** A texture's {width, height, RGBA of the pixel at (x, y)}, read back from OpenGL. */
    public static int[] texture(ResourceLocation location, int x, int y) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mc.getTextureManager().getTexture(location).getId());
        int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // The bytes are read back as RGBA and the int is read big-endian, so a pixel comes out as
        // 0xRRGGBBAA, with opaque red as 0xFF0000FF. The offset (y * w + x) * 4 picks pixel (x,
        // y), so x and y must lie inside the texture.
        return new int[] {w, h, pixels.order(ByteOrder.BIG_ENDIAN).getInt((y * w + x) * 4)};
    }

    /** The page behind a screen browser, with the input it received. */
    public static CefBrowser page(ScreenBrowser browser) throws ReflectiveOperationException {
        // getDeclaredMethod finds cefBrowser whatever its access, and setAccessible lets the test
        // call it.
        Method m = ScreenBrowser.class.getDeclaredMethod("cefBrowser");
        m.setAccessible(true);
        return (CefBrowser) m.invoke(browser);
    }
}

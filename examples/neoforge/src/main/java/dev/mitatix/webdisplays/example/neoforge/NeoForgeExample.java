/*
 * Drives a scripted client and integrated-server session end to end and prints one "[neoforge]"
 * line per observed step. main runs the phases in a fixed order: load, Chromium consent, world
 * join, placement, configuration, save and reload, render check, page input, settings, break,
 * second screen, logout. Each phase depends on entities or screens left by the one before. The
 * static mc and server fields are shared with the helpers below. tick is the single place where
 * server, client and frame advance together, and runUntil, useOn and clientScreen all build on it.
 */
package dev.mitatix.webdisplays.example.neoforge;

import dev.mitatix.wdcef.browser.CefBrowser;
import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.neoforge.client.ClientScreens;
import dev.mitatix.webdisplays.neoforge.client.NativeBootstrap;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/**
 * Plays NeoForge's loader and the game around the mod jar for a short session: loads the mod as FML does,
 * opens the title screen (pressing Download on the Chromium prompt when it shows, until Chromium is ready or
 * failed), joins a world, places a screen on a wall, points it at the URL from the command line, saves the screen
 * and loads it back into a new entity, waits until the page or image shows, interacts with it, opens the settings
 * through the mod's config screen factory, breaks the screen with the placer, places a second screen, sets its
 * controls and destroys it through its config screen, logs out and shuts down. Each step prints what the game sees.
 *
 * <p>Usage: {@code NeoForgeExample <url>}; add {@code -Dwebdisplays.nativeDir=<folder>} to start Chromium
 * from a folder without download.
 */
public final class NeoForgeExample {
    /**
     * Namespace for every registry id and payload id built by id(), so a mismatch here makes the
     * registry lookups below miss the mod's entries.
     */
    private static final String MOD_ID = "webdisplayimproved";
    /**
     * Assigned once at the start of main and read by every helper; server stays null until the
     * world is joined, which tick checks before ticking it.
     */
    private static Minecraft mc;
    private static MinecraftServer server;

    private NeoForgeExample() {}

    public static void main(String[] args) throws Exception {
        // Exactly one argument, the URL, is accepted; anything else exits with status 2 before any
        // game state is created.
        if (args.length != 1) {
            System.err.println("usage: NeoForgeExample <url>");
            System.exit(2);
        }
        String url = args[0];
        // A new temporary folder each run means no earlier config or Chromium files exist, and
        // FML's paths are pointed at it so the config file read after Done is resolved under this
        // folder.
        Path gameDir = Files.createTempDirectory("neoforge-example");
        FMLPaths.loadAbsolutePaths(gameDir);
        step("game folder " + gameDir);

        mc = new Minecraft(new Window(854, 480));
        step("window and GL context: " + GL11.glGetString(GL11.GL_RENDERER));

        // Load
        ModContainer mod = ModLoader.loadClient(NeoForgeExample.class.getClassLoader(), mc);
        // Kept in a local because hold() gives it back to the player several times, after the
        // empty-hand page interaction.
        Item placer = BuiltInRegistries.ITEM.get(id("screen_placer"));
        step("loaded mod " + mod.getModId() + ": entity " + BuiltInRegistries.ENTITY_TYPE.get(id("screen_entity"))
                + ", item " + placer.getClass().getSimpleName() + ", in tools tab: "
                + CreativeModeTabs.TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).displayItems.contains(placer));
        // Reports registration facts only; nothing here fails the run when a payload, renderer,
        // key or factory is missing.
        step("payloads update_screen=" + PayloadRegistrar.isRegistered(id("update_screen"))
                + " destroy_screen=" + PayloadRegistrar.isRegistered(id("destroy_screen"))
                + ", renderers " + mc.entityRenderers.keySet()
                + ", keys " + mc.options.keyMappings.stream()
                        .map(k -> k.getName() + "=" + k.getTranslatedKeyMessage().getString()).toList()
                + ", config screen factory " + mod.getCustomExtension(IConfigScreenFactory.class).isPresent());

        // Consent at the first title screen, then Chromium starts
        mc.setScreen(null);
        // Clearing the screen without a world in progress leads to a title screen, unless the mod
        // shows its Chromium prompt in its place, which the check below detects.
        step("title screen opens: " + name(mc.screen) + ", Chromium " + NativeBootstrap.phase());
        if (mc.screen instanceof TitleScreen == false) {
            step("consent screen says: " + texts(mc.render()));
            click(widget("Download"));
            step("Download -> " + name(mc.screen) + ", Chromium " + NativeBootstrap.phase());
            // A one-element array lets the lambda remember the last printed status between ticks,
            // so each status text is printed only when it changes.
            String[] status = {""};
            runUntil(() -> {
                if (!NativeBootstrap.status().getString().equals(status[0])) {
                    status[0] = NativeBootstrap.status().getString();
                    step("status: " + status[0]);
                }
                // The wait ends as soon as Chromium leaves STARTING, whether it became ready or
                // failed; 200 ticks with a 25 ms sleep each give at least about five seconds.
                return NativeBootstrap.phase() != NativeBootstrap.Phase.STARTING;
            }, 200);
        }
        // Runs on both paths, so Chromium is settled before the world is joined even when the
        // title screen came up without a prompt.
        runUntil(() -> NativeBootstrap.phase() != NativeBootstrap.Phase.STARTING, 200);
        step("Chromium " + NativeBootstrap.phase() + ": " + NativeBootstrap.status().getString());

        // Join a world: the player stands at the origin, a wall's north face is at z = 3.
        server = new MinecraftServer();
        ServerPlayer serverPlayer = new ServerPlayer(server.overworld(), UUID.randomUUID(), 0);
        serverPlayer.setPos(0.0, 64.0, 0.0);
        server.addPlayer(serverPlayer);
        mc.joinWorld(server, serverPlayer);
        hold(serverPlayer, placer);
        step("joined the world, holding the placer");

        // Place: two clicks on the wall's north face
        Vec3 a = new Vec3(-1.0, 64.5, 3.0);
        // With a at x=-1, y=64.5, b spans two blocks across and 1.125 blocks up on the same face
        // at z=3; the two points are the opposite corners of the screen.
        Vec3 b = new Vec3(1.0, 65.625, 3.0);
        useOn(a, Direction.NORTH);
        step("first click: " + last(serverPlayer));
        // The hit result is set and a frame drawn without using the item, so the placer's preview
        // between the clicks shows in drawn().
        mc.hitResult = new BlockHitResult(b, Direction.NORTH);
        mc.render();
        step("preview between clicks: " + drawn());
        useOn(b, Direction.NORTH);
        step("second click: " + last(serverPlayer));
        // The first ScreenEntity found on the client; only one exists at this point.
        ScreenEntity screen = clientScreen();
        step("client copy " + screen.getId() + ": " + screen.state() + ", hitbox " + screen.getBoundingBox());

        // Configure: right-click with the placer, type the URL, Apply
        mc.player.lookAt(screen.position());
        mc.interact(screen);
        step("right-click opens " + name(mc.screen) + ": " + texts(mc.render()));
        // The URL field is taken to be the first child of the configuration screen.
        AbstractWidget field = mc.screen.children().get(0);
        click(field);
        // Backspace is pressed until the field is empty, so any prefilled URL is cleared before
        // typing.
        while (!((EditBox) field).getValue().isEmpty()) {
            mc.screen.keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        }
        for (char c : url.toCharArray()) {
            mc.screen.charTyped(c, 0);
        }
        click(widget("Apply"));
        // The server tick processes what Apply sent, after which the client state is read back.
        server.tick();
        step("Apply -> screen " + name(mc.screen) + ", message " + last(serverPlayer) + ", client state url=" + clientScreen().state().url()
                + " mode=" + clientScreen().state().effectiveMode());

        // The server's screen saved as the level does, then loaded into a new entity as a world load does
        CompoundTag saved = server.overworld().getEntity(screen.getId()).saveWithoutId(new CompoundTag());
        // A fresh entity from the registered type, loaded from the saved tag, follows the path a
        // world load takes; printing owner shows whether it survives the round trip.
        ScreenEntity loaded = (ScreenEntity) BuiltInRegistries.ENTITY_TYPE.get(id("screen_entity"))
                .create(server.overworld());
        loaded.load(saved);
        step("saved and loaded back: " + loaded.state() + ", owner " + loaded.state().owner());

        // Ticks until the page or image is drawn on the screen
        boolean shown = runUntil(() -> texturedQuad() != null, 400);
        // Fetched again after the wait so the quad comes from the last drawn frame.
        MultiBufferSource.BufferSource.Drawn quad = texturedQuad();
        if (!shown) {
            // On timeout the frame's draw calls and the overlay message are printed to show what
            // was drawn instead.
            step("nothing shown: " + drawn() + " overlay " + mc.gui.overlayMessage);
        } else {
            step("rendered frame: " + drawn());
            step("screen texture " + quad.type().texture() + " " + pixel(quad.type().texture()));
        }

        // Interact with a page: hover, attack-click with an empty hand, R, click, key, wheel, Esc
        ScreenBrowser browser = ClientScreens.browserFor(screen.getId());
        // The page phase runs only when the client keeps a browser for this screen's id.
        if (browser != null) {
            CefBrowser page = page(browser);
            // An empty hand makes the following attack a click on the page rather than breaking
            // the screen, which the placer does later.
            hold(serverPlayer, null);
            tick();
            mc.attack(screen);
            step("hover and attack-click reach the page: " + page.getEvents());
            KeyMapping.click(GLFW.GLFW_KEY_R);
            tick();
            step("R opens " + name(mc.screen) + ": " + texts(mc.render()));
            // Centres the cursor: with the 854x480 window that is 427, 240, the same point the
            // clicks and wheel below use.
            mc.mouseHandler.setPos(mc.getWindow().getScreenWidth() / 2.0, mc.getWindow().getScreenHeight() / 2.0);
            // The event count is taken first so the printout below holds only the events these
            // inputs caused.
            int before = page.getEvents().size();
            mc.screen.mouseClicked(427, 240, 0);
            mc.screen.mouseReleased(427, 240, 0);
            mc.screen.keyPressed(GLFW.GLFW_KEY_A, 30, 0);
            mc.screen.charTyped('a', 0);
            mc.screen.keyReleased(GLFW.GLFW_KEY_A, 30, 0);
            // Shift is held only around the scroll, turning it into shift+wheel, and released so
            // later input is not shifted.
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
            mc.screen.mouseScrolled(427, 240, 0, 1);
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
            mc.screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 1, 0);
            step("click, key, shift+wheel and Esc reach the page: "
                    + page.getEvents().subList(before, page.getEvents().size()));
            step("after Esc: screen " + name(mc.screen));
            // The placer is needed again for breaking the first screen.
            hold(serverPlayer, placer);
        }

        // Settings through the container's config screen factory
        Screen settings = mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(mod, new TitleScreen());
        // The factory is given a TitleScreen as its parent screen, and the result is opened
        // directly.
        mc.setScreen(settings);
        step("settings screen: " + texts(mc.render()));
        // Pressing at 0.75 of the slider's width moves it to about three quarters of its range.
        click(widget("Max browsers"), 0.75);
        step("slider moved: " + widget("Max browsers").getMessage().getString());
        click(widget("Done"));
        // The saved properties file is read from disk, so only what Done actually wrote is shown.
        step("Done -> " + name(mc.screen) + ", saved: " + Files.readString(
                FMLPaths.CONFIGDIR.get().resolve("webdisplayimproved-client.properties")).lines()
                .filter(l -> l.startsWith("browsers.max")).toList());
        mc.setScreen(null);

        // Attack the screen with the placer
        mc.attack(screen);
        // The attack is resolved on the server, and the remaining client entity count shows
        // whether the removal reached the client.
        server.tick();
        step("attack with the placer: " + last(serverPlayer) + ", entities left on the client: "
                + mc.level.getAllEntities().size());

        // A second screen: its controls and Apply, then destroyed through its config screen
        useOn(new Vec3(2.0, 64.5, 3.0), Direction.NORTH);
        // Corners one block apart in x and y give a one-by-one screen; because the first screen
        // was broken, clientScreen now finds this one.
        useOn(new Vec3(3.0, 65.5, 3.0), Direction.NORTH);
        ScreenEntity second = clientScreen();
        step("second screen " + second.getId() + ": " + last(serverPlayer));
        mc.player.lookAt(second.position());
        mc.interact(second);
        // Each control is clicked while the configuration screen stays open; nothing is sent until
        // Apply.
        click(widget("Keep aspect"));
        click(widget("Keep alive"));
        click(widget("Volume"), 0.75);
        step("right-click, Keep aspect, Keep alive, Volume: " + texts(mc.render()));
        click(widget("Apply"));
        server.tick();
        step("Apply -> screen " + name(mc.screen) + ", client state keepAspect=" + second.state().keepAspectRatio()
                + " keepAlive=" + second.state().keepAlive() + " volume=" + second.state().volume());
        mc.interact(second);
        click(widget("Destroy screen"));
        // Destruction takes two presses: the first press relabels the button, the second confirms.
        click(widget("Click again to destroy"));
        server.tick();
        step("Click again to destroy -> screen " + name(mc.screen) + ", gone on the server: "
                + (server.overworld().getEntity(second.getId()) == null) + ", on the client: "
                + (mc.level.getEntity(second.getId()) == null));

        // Logout and shutdown
        int textures = mc.getTextureManager().size();
        mc.disconnect();
        step("logout: textures " + textures + " -> " + mc.getTextureManager().size() + ", screen " + name(mc.screen));
        mc.stop();
        step("shutdown: Chromium ready=" + NativeBootstrap.SERVICE.isReady());
        System.exit(0);
    }

    private static ResourceLocation id(String path) {
        // All ids share MOD_ID, so id("screen_entity") names the mod's entity type.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    private static void step(String text) {
        System.out.println("[neoforge] " + text);
    }

    private static String name(Object o) {
        // Null stands for no screen open, meaning the player is in the game.
        return o == null ? "none (in game)" : o.getClass().getSimpleName();
    }

    /** One game tick: server, client, frame. */
    private static void tick() {
        // Before the world is joined only the client and frame advance.
        if (server != null) {
            server.tick();
        }
        mc.tick();
        // Draw calls are cleared before rendering so drawn() and texturedQuad() see only this
        // frame.
        mc.renderBuffers().bufferSource().drawn.clear();
        mc.render();
    }

    private static boolean runUntil(BooleanSupplier done, int maxTicks) throws InterruptedException {
        // done is checked before every tick, so a condition already true costs no tick; the final
        // check tells a success on the last tick apart from a timeout.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            tick();
            Thread.sleep(25);
        }
        return done.getAsBoolean();
    }

    private static void hold(ServerPlayer serverPlayer, Item item) {
        // The same stack object goes into both main hands, keeping server and client views in
        // agreement.
        ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
        serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    private static void useOn(Vec3 point, Direction face) {
        mc.player.lookAt(point);
        // Aiming, the hit result and the use all target the same point, and the server tick then
        // processes the placement.
        mc.hitResult = new BlockHitResult(point, face);
        mc.useItemOn((BlockHitResult) mc.hitResult);
        server.tick();
    }

    private static String last(Player player) {
        // The newest chat message, or a marker when none was sent.
        return player.messages.isEmpty() ? "(no message)" : player.messages.get(player.messages.size() - 1).getString();
    }

    private static ScreenEntity clientScreen() {
        // Returns the first screen in iteration order; when none exists it throws rather than
        // returning null.
        for (Entity e : mc.level.getAllEntities()) {
            if (e instanceof ScreenEntity s) {
                return s;
            }
        }
        throw new IllegalStateException("no screen on the client");
    }

    private static String texts(GuiGraphics g) {
        // Each entry keeps only the text after its first ": ", so "label: Apply" becomes "Apply";
        // a null render gives "[]".
        return g == null ? "[]" : g.texts.stream().map(t -> t.substring(t.indexOf(": ") + 2)).toList().toString();
    }

    private static AbstractWidget widget(String labelStart) {
        // Matches on the start of the label, so "Keep aspect" finds a button whose label continues
        // with its current value; the first match wins.
        return mc.screen.children().stream().filter(w -> w.getMessage().getString().startsWith(labelStart))
                .findFirst().orElseThrow(() -> new IllegalStateException("no widget " + labelStart + " on " + name(mc.screen)));
    }

    private static void click(AbstractWidget w) {
        click(w, 0.5);
    }

    /** Clicks {@code w} at {@code along} (0..1) of its width, at mid height. */
    private static void click(AbstractWidget w, double along) {
        // For a widget at x=100 with width 200 and along 0.75, the click lands at x=250, halfway
        // down its height.
        double x = w.getX() + along * w.getWidth();
        double y = w.getY() + w.getHeight() / 2.0;
        mc.screen.mouseClicked(x, y, 0);
        // The press may close the screen, as Apply and Done do, so the release is sent only when a
        // screen remains.
        if (mc.screen != null) {
            mc.screen.mouseReleased(x, y, 0);
        }
    }

    private static String drawn() {
        // Each entry is the render type's name, its texture in brackets when it has one, and the
        // vertex count.
        return mc.renderBuffers().bufferSource().drawn.stream()
                .map(d -> d.type().name() + (d.type().texture() != null ? "(" + d.type().texture() + ")" : "")
                        + " x" + d.buffer().vertices.size())
                .toList().toString();
    }

    private static MultiBufferSource.BufferSource.Drawn texturedQuad() {
        // The page or image counts as shown once a "text" draw with a texture appears in the
        // frame.
        return mc.renderBuffers().bufferSource().drawn.stream()
                .filter(d -> d.type().name().equals("text") && d.type().texture() != null).findFirst().orElse(null);
    }

    /** The texture's size and its centre pixel, read back from OpenGL. */
    private static String pixel(ResourceLocation location) {
        AbstractTexture texture = mc.getTextureManager().getTexture(location);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.getId());
        int w = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int h = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Four bytes per pixel, matching the RGBA unsigned-byte format requested below.
        ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        // Row h/2, column w/2; for a 4x2 texture that is ((1*4)+2)*4 = byte 24.
        int i = ((h / 2) * w + w / 2) * 4;
        return String.format("%dx%d, centre pixel RGBA %02x%02x%02x%02x", w, h,
                pixels.get(i), pixels.get(i + 1), pixels.get(i + 2), pixels.get(i + 3));
    }

    /** The page behind a screen browser, as the Chromium side sees its input. */
    private static CefBrowser page(ScreenBrowser browser) throws ReflectiveOperationException {
        // Looked up with getDeclaredMethod and made accessible, so it can be called even when
        // cefBrowser is not public.
        Method m = ScreenBrowser.class.getDeclaredMethod("cefBrowser");
        m.setAccessible(true);
        return (CefBrowser) m.invoke(browser);
    }
}

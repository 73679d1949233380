// Stand-in for Minecraft's net.minecraft.client.Minecraft (official names): the client. Besides the members the mod
// reads, it plays the game's own loop: joining the integrated server's world, the client tick (which also sends
// the player's position to the server), a frame (recorded render calls, then the entities through their
// renderers, then the level stage event and the open screen), and the player's use, interact and attack actions,
// each predicted on the client and then run on the server thread as the game's packets would.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

import org.joml.Matrix4f;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private MinecraftServer server;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Singleplayer pauses while a pause screen is open. */
    public boolean isPaused() {
        return server != null && screen != null && screen.isPauseScreen();
    }

    /** Opens {@code newScreen} (null: back to the game, or the title screen with no world). */
    public void setScreen(Screen newScreen) {
        // Unlike the game, a dead player gets no death screen here; null with a world always goes
        // back to the game.
        if (newScreen == null && level == null) {
            newScreen = new TitleScreen();
        }
        Screen old = screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(newScreen));
            if (event.isCanceled()) {
                return;
            }
            newScreen = event.getNewScreen();
        }
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            // The game sizes screens with the window's GUI-scaled width and height; this uses
            // getScreenWidth and getScreenHeight.
            newScreen.init(this, window.getScreenWidth(), window.getScreenHeight());
        }
    }

    public void joinWorld(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.level = new ClientLevel();
        this.player = new LocalPlayer(level, serverPlayer.getUUID());
        player.setPos(serverPlayer.position().x, serverPlayer.position().y, serverPlayer.position().z);
        server.overworld().addWatcher(level);
        setScreen(null);
    }

    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.overworld().removeWatcher(level);
        server.removePlayer(serverPlayer());
        server = null;
        level = null;
        player = null;
        setScreen(null);
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
        window.close();
    }

    private ServerPlayer serverPlayer() {
        return server.getPlayer(player.getUUID());
    }

    public void tick() {
        if (player != null) {
            ServerPlayer sp = serverPlayer();
            Vec3 p = player.position();
            float yRot = player.getYRot();
            float xRot = player.getXRot();
            // Position and rotation go to the server every tick, while the game's player sends
            // them only when they change or at intervals.
            server.execute(() -> {
                sp.setPos(p.x, p.y, p.z);
                sp.setRot(yRot, xRot);
            });
        }
        // Only the Post event fires; the game also posts ClientTickEvent.Pre at the start of its
        // tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws a frame; returns what the open screen drew, or null with no screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public GuiGraphics render() {
        RenderSystem.replayQueue();
        if (level != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setup(player);
            RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(options.fov().get()),
                    (float) window.getScreenWidth() / window.getScreenHeight(), 0.05F, 1024.0F));
            RenderSystem.setModelViewMatrix(new Matrix4f().rotateX((float) Math.toRadians(player.getXRot()))
                    .rotateY((float) Math.toRadians(player.getYRot() + 180.0F)));
            for (Entity e : level.entitiesForRendering()) {
                EntityRenderer renderer = entityRenderers.get(e.getType());
                Vec3 d = e.position().subtract(camera.getPosition());
                if (renderer != null && e.shouldRenderAtSqrDistance(d.lengthSqr())) {
                    PoseStack pose = new PoseStack();
                    pose.translate(d.x, d.y, d.z);
                    // Every entity draws at full brightness with yaw 0 and partial tick 1, where
                    // the game uses the level's light and interpolated rotation.
                    renderer.render(e, 0.0F, 1.0F, pose, renderBuffers.bufferSource(), 0xF000F0);
                }
            }
            renderBuffers.bufferSource().endBatch();
            // Only this stage is posted, with a fresh pose stack; the game posts each stage of the
            // level render in turn.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        }
        if (screen == null) {
            return null;
        }
        GuiGraphics g = new GuiGraphics();
        screen.render(g, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), 1.0F);
        return g;
    }

    /** Right click on a block face with the held item. */
    public InteractionResult useItemOn(BlockHitResult hit) {
        if (player.getMainHandItem().getItem() == null) {
            return InteractionResult.PASS;
        }
        // Only the item's useOn runs; the game first lets the clicked block handle the use unless
        // the player sneaks.
        InteractionResult result = player.getMainHandItem().getItem()
                .useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        ServerPlayer sp = serverPlayer();
        server.execute(() -> {
            if (sp.getMainHandItem().getItem() != null) {
                sp.getMainHandItem().getItem().useOn(new UseOnContext(sp, InteractionHand.MAIN_HAND, hit));
            }
        });
        return result;
    }

    /** Right click on an entity. */
    public InteractionResult interact(Entity target) {
        InteractionResult result = target.interact(player, InteractionHand.MAIN_HAND);
        ServerPlayer sp = serverPlayer();
        server.execute(() -> {
            Entity e = sp.level().getEntity(target.getId());
            if (e != null) {
                e.interact(sp, InteractionHand.MAIN_HAND);
            }
        });
        return result;
    }

    /** The attack key, aimed at {@code target} (null: at nothing). */
    public void attack(Entity target) {
        InputEvent.InteractionKeyMappingTriggered event =
                NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true));
        if (event.isCanceled() || target == null) {
            return;
        }
        ServerPlayer sp = serverPlayer();
        server.execute(() -> {
            Entity e = sp.level().getEntity(target.getId());
            if (e != null) {
                // A flat 1 damage, where the game runs the player's attack with its attack damage,
                // cooldown and enchantments.
                e.hurt(new DamageSource(sp), 1.0F);
            }
        });
    }
}

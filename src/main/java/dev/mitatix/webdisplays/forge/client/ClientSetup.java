/*
 * Wires the client side of the mod into Forge's mod event bus, on the client distribution only.
 * During client setup it sends core log output to a log4j logger and then starts the native
 * browser bootstrap. Separate handlers register the screen entity renderer and the interact key
 * mapping. registerConfigScreen has no @SubscribeEvent, so it has to be called explicitly to add
 * the config screen.
 */
package dev.mitatix.webdisplays.forge.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.forge.WebDisplaysMod;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/** Client setup: renderer, interaction key, core log routing to log4j and the
 *  native bootstrap (initialised only on the client). */
@Mod.EventBusSubscriber(modid = "webdisplayimproved", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private static final Logger LOGGER = LogManager.getLogger("WebDisplays");

    /** Rebindable like vanilla keys (Controls screen). Default: R. */
    public static final KeyMapping KEY_INTERACT = new KeyMapping(
            "key.webdisplayimproved.interact", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, "key.categories.webdisplayimproved");

    private ClientSetup() {}

    /**
     * The sink is installed before NativeBootstrap.init, so messages that the bootstrap and its
     * worker thread log through CoreLog already reach log4j.
     */
    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // Route the core's log messages to log4j.
        CoreLog.setSink((level, msg, err) -> {
            // The switch has no default, so any level outside these four cases is dropped without
            // output.
            switch (level) {
                case DEBUG -> LOGGER.debug(msg, err);
                case INFO -> LOGGER.info(msg, err);
                case WARN -> LOGGER.warn(msg, err);
                case ERROR -> LOGGER.error(msg, err);
            }
        });
        NativeBootstrap.init();
    }

    /** Registers the mod's config screen, opened from Mods → Config. */
    public static void registerConfigScreen() {
        // The factory ignores the Minecraft argument and builds a new SettingsScreen, with the
        // calling screen as its parent, each time the config entry is opened.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new SettingsScreen(parent)));
    }

    @SubscribeEvent
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // Binds ScreenRenderer to the screen entity type, so every screen entity is drawn by it.
        event.registerEntityRenderer(WebDisplaysMod.SCREEN.get(), ScreenRenderer::new);
    }

    @SubscribeEvent
    public static void registerKeys(final RegisterKeyMappingsEvent event) {
        // Registering through this event is what puts the key on the Controls screen;
        // NativeBootstrap also reads KEY_INTERACT to name the bound key in its consent prompt.
        event.register(KEY_INTERACT);
    }
}

/*
 * Client-only setup that runs on the mod event bus. When the client starts, it sends core
 * diagnostics to log4j and then starts the native browser bootstrap. It also registers the display
 * entity renderer and the interaction key. registerConfigScreen is not an event handler, so a
 * caller must pass in the ModContainer.
 */
package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.neoforge.WebDisplaysMod;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only setup: log sink, natives, entity renderer, key mapping and the
 * settings screen.
 */
@EventBusSubscriber(modid = "webdisplayimproved", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    /**
     * All core diagnostics go out under this one logger name, whatever their source.
     */
    private static final Logger LOGGER = LogManager.getLogger("WebDisplays");

    /** Interaction key, R by default. */
    public static final KeyMapping KEY_INTERACT = new KeyMapping(
            "key.webdisplayimproved.interact", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R, "key.categories.webdisplayimproved");

    private ClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Route core diagnostics to log4j.
        CoreLog.setSink((level, message, error) -> {
            // Each of the four core levels maps to the log4j method of the same severity. The
            // error goes through as the throwable argument.
            switch (level) {
                case DEBUG -> LOGGER.debug(message, error);
                case INFO -> LOGGER.info(message, error);
                case WARN -> LOGGER.warn(message, error);
                case ERROR -> LOGGER.error(message, error);
            }
        });
        // The sink is set before this call, so messages that init logs, such as an unreadable
        // manifest, already reach log4j.
        NativeBootstrap.init();
    }

    /** Registers the settings screen in the mods list. */
    public static void registerConfigScreen(ModContainer container) {
        // The factory ignores its container argument and builds a fresh SettingsScreen each time,
        // with the parent as the screen to return to.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (factoryContainer, parent) -> new SettingsScreen(parent));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // SCREEN is resolved with get() here because the entity type is registered by the time
        // renderers are registered.
        event.registerEntityRenderer(WebDisplaysMod.SCREEN.get(), ScreenRenderer::new);
    }

    /** Registers the interact key. */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // The mapping is a static field, so other classes, such as NativeBootstrap's hover
        // message, can read its bound key after it is registered here.
        event.register(KEY_INTERACT);
    }
}

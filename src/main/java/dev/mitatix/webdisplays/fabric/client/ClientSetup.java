package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.CoreLog;
import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.input.CefEventFlags;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.fabric.WebDisplaysMod;
import dev.mitatix.webdisplays.fabric.item.ScreenPlacerItem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.class_1268;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_442;
import net.minecraft.class_4587;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Fabric's client side initializer, separate from [WebDisplaysMod].
public final class ClientSetup implements ClientModInitializer {
  private static final Logger LOGGER          = LoggerFactory.getLogger("WebDisplays");
  public static final  class_304 KEY_INTERACT = new class_304(
    "key.webdisplayimproved.interact", class_3675.class_307.field_1668, GLFW.GLFW_KEY_R, "key.categories.webdisplayimproved"
  );
  /// The prompt appears at most once per run.
  private static boolean     consentAsked = false;
  
  @Override
  public void onInitializeClient () {
    // Route core logging to slf4j.
    CoreLog.setSink((level, message, error) -> {
      // Each core level maps to the slf4j level of the same name, passing the error along.
      switch (level) {
        case DEBUG -> LOGGER.debug(message, error);
        case INFO -> LOGGER.info(message, error);
        case WARN -> LOGGER.warn(message, error);
        case ERROR -> LOGGER.error(message, error);
      }
    });
    NativeBootstrap.init();
    EntityRendererRegistry.register(WebDisplaysMod.SCREEN, ScreenRenderer::new);
    KeyBindingHelper.registerKeyBinding(KEY_INTERACT);
    ClientTickEvents.END_CLIENT_TICK.register(ClientSetup::onClientTick);
    ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> onAttack(client, clickCount));
    // Draw the placer preview.
    WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
      var mc = class_310.method_1551();
      // A fresh pose stack each frame, drawn relative to the camera position.
      PlacerPreview.render(
        new class_4587(), mc.method_22940().method_23000(), context.camera().method_19326()
      );
    });
    // The old world's screens are gone; drop their browsers and textures.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
      ClientScreens.clear();
      PlacerPreview.clear();
    });
    // Close everything and shut Chromium down on exit.
    ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
      // Screens are cleared before shutdown so their browsers close while Chromium is still
      // running.
      ClientScreens.clear();
      NativeBootstrap.shutdown();
    });
  }
  
  private static void onClientTick (class_310 mc) {
    // Ask for consent once, when the title screen first shows.
    if (
      !consentAsked
      && mc.field_1755 instanceof class_442 title
    ) {
      // Set before the check, so the title screen is only looked at once per run even when no
      // prompt is needed.
      consentAsked = true;
      if (
        NativeBootstrap.needsConsent()
        && ClientSettings.get().consent() == ChromiumConsent.ASK
      ) {
        // The title screen is the parent, so every button and Escape return to it.
        mc.method_1507(new ChromiumConsentScreen(title));
      }
    }
    ClientScreens.tick();
    // The interact key opens the aimed web screen while no menu is open.
    while (KEY_INTERACT.method_1436()) {
      var hit = ClientScreens.clickableHover();
      if (hit != null && mc.field_1755 == null) {
        // Without consent the prompt comes first.
        mc.method_1507(
          NativeBootstrap.needsConsent() ? new ChromiumConsentScreen(null) : new InteractionScreen(hit.screen())
        );
      }
    }
  }
  
  private static boolean onAttack (class_310 mc, int clickCount) {
    // With the placer held, the attack is left to the item.
    if (
      mc.field_1724 == null
      || mc.field_1724.method_6047().method_7909() instanceof ScreenPlacerItem
    ) {return false;}
    var hit = ClientScreens.clickableHover();
    if (hit == null) {return false;}
    var browser = ClientScreens.browserFor(hit.screen().method_5628());
    if (browser == null) {return false;}
    // An attack with no clicks is still consumed, but sends nothing to the page.
    if (clickCount > 0) {
      // A click is a press and a release on the same pixel.
      var x = hit.pixelX();
      var y = hit.pixelY();
      // Press first, then release, so the page sees a complete click.
      browser.sendMouseClick(x, y, CefEventFlags.LEFT_MOUSE_BUTTON, InputModel.CEF_MOUSE_LEFT, false, 1);
      browser.sendMouseClick(x, y, CefEventFlags.NONE, InputModel.CEF_MOUSE_LEFT, true, 1);
      // Swings the player's hand as visual feedback.
      mc.field_1724.method_6104(class_1268.field_5808);
    }
    // Consume the attack so nothing behind the screen is hit.
    return true;
  }
}

package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.input.CefEventFlags;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.neoforge.WebDisplaysMod;
import dev.mitatix.webdisplays.neoforge.item.ScreenPlacerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.GameShuttingDownEvent;

/**
 * Client-side loop and input on the game event bus. Drives the screens, forwards clicks to the
 * looked-at screen and asks for Chromium consent.
 */
@EventBusSubscriber(modid = WebDisplaysMod.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientEvents {

  /**
   * This is set on the first title screen whatever the answer, so the prompt is offered at most
   * once per game run.
   */
  private static boolean consentAsked;

  private ClientEvents() {}

  @SubscribeEvent
  public static void onClientTick(ClientTickEvent.Post event) {
    ClientScreens.tick();
    Minecraft mc = Minecraft.getInstance();
    // The interact key on a looked-at web screen within click distance opens the interaction
    // screen (or the consent screen if still needed), but only when no GUI is already open.
    while (ClientSetup.KEY_INTERACT.consumeClick()) {
      ClientScreens.Hit hit = ClientScreens.clickableHover();
      if (hit != null && mc.screen == null) {
        // The null parent means leaving the consent screen returns to the game, not a menu.
        mc.setScreen(NativeBootstrap.needsConsent()
            ? new ChromiumConsentScreen(null)
            : new InteractionScreen(hit.screen()));
      }
    }
  }

  /** First entry into the main menu: ask for Chromium consent (once, with the Later option). */
  @SubscribeEvent
  public static void onScreenOpening(ScreenEvent.Opening event) {
    if (consentAsked) {
      return;
    }
    if (!(event.getNewScreen() instanceof TitleScreen title)) {
      return;
    }
    consentAsked = true;
    // The prompt is skipped when consent is no longer needed, or when the setting already holds an
    // answer other than ASK.
    if (NativeBootstrap.needsConsent()
        && ChromiumConsent.ASK == ClientSettings.get().consent()) {
      event.setNewScreen(new ChromiumConsentScreen(title));
    }
  }

  /** Left click on a looked-at web screen (no interaction screen) clicks its page directly. */
  @SubscribeEvent
  public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
    if (!event.isAttack()) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    // Placing screens: the click belongs to the placer, never a page interaction.
    if (mc.player != null && mc.player.getMainHandItem().getItem() instanceof ScreenPlacerItem) {
      return;
    }
    ClientScreens.Hit hit = ClientScreens.clickableHover();
    if (hit == null) {
      return;
    }
    ScreenBrowser browser = ClientScreens.browserFor(hit.screen().getId());
    if (browser == null) {
      return;
    }
    int x = hit.pixelX();
    int y = hit.pixelY();
    // Press, then release.
    browser.sendMouseClick(x, y, CefEventFlags.LEFT_MOUSE_BUTTON, InputModel.CEF_MOUSE_LEFT, false, 1);
    browser.sendMouseClick(x, y, CefEventFlags.NONE, InputModel.CEF_MOUSE_LEFT, true, 1);
    // Cancelling keeps the click from acting as a normal attack, while the hand still swings as
    // feedback.
    event.setSwingHand(true);
    event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    // Screen and preview state is per world and keyed by entity ids. It is dropped on logout so
    // none of it carries into the next world.
    ClientScreens.clear();
    PlacerPreview.clear();
  }

  /** Renders the placement preview after translucent blocks. */
  @SubscribeEvent
  public static void onRenderLevel(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    PlacerPreview.render(event.getPoseStack(), mc.renderBuffers().bufferSource(), event.getCamera().getPosition());
  }

  @SubscribeEvent
  public static void onShutdown(GameShuttingDownEvent event) {
    // Browsers are closed before the native service shuts down.
    ClientScreens.clear();
    NativeBootstrap.shutdown();
  }
}

package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.input.CefEventFlags;
import dev.mitatix.webdisplays.core.input.InputModel;
import dev.mitatix.webdisplays.forge.item.ScreenPlacerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The modid literal must stay equal to WebDisplaysMod.MOD_ID.
 */
@Mod.EventBusSubscriber(modid = "webdisplayimproved", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientEvents {
  /** Once per run: the consent screen is decided at the first title screen. */
  private static boolean consentAsked;

  private ClientEvents() {
  }

  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent event) {
    // Tick events fire in both phases, so work is done only once per tick.
    if (event.phase != TickEvent.Phase.END) return;
    ClientScreens.tick();
    final Minecraft mc = Minecraft.m_91087_();
    while (ClientSetup.KEY_INTERACT.m_90859_()) {
      final ClientScreens.Hit hit = ClientScreens.clickableHover();
      // A press with no web screen in click range, or with another screen already open, does
      // nothing.
      if (hit != null && mc.f_91080_ == null) {
        // While Chromium still needs consent, the consent screen opens instead.
        mc.m_91152_(NativeBootstrap.needsConsent()
            ? new ChromiumConsentScreen(null) : new InteractionScreen(hit.screen()));
      }
    }
  }

  /** Asks for consent to the Chromium download at the first title screen of the run. */
  @SubscribeEvent
  public static void onScreenOpening(ScreenEvent.Opening event) {
    // The flag is set even when no prompt is shown, so later title screens are never redirected
    // during this run.
    if (consentAsked || !(event.getNewScreen() instanceof TitleScreen title)) return;
    consentAsked = true;
    // Only the ASK setting prompts here. Any other stored choice skips the screen.
    if (NativeBootstrap.needsConsent()
        && ClientSettings.get().consent() == ChromiumConsent.ASK) {
      // The title screen becomes the parent, so closing the prompt returns to it.
      event.setNewScreen(new ChromiumConsentScreen(title));
    }
  }

  /** Left press on a web screen clicks the page instead of attacking. */
  @SubscribeEvent
  public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
    if (!event.isAttack()) return;
    final Minecraft mc = Minecraft.m_91087_();
    // Under the placer the attack key only places: a screen in front of the
    // preview must not cancel the placement click.
    if (mc.f_91074_ != null && mc.f_91074_.m_21205_().m_41720_() instanceof ScreenPlacerItem) {
      return;
    }
    final ClientScreens.Hit hit = ClientScreens.clickableHover();
    if (hit == null) return;
    final ScreenBrowser browser =
        ClientScreens.browserFor(hit.screen().m_19879_());
    // With no browser (web disabled or not yet created), the attack goes through as normal.
    if (browser == null) return;
    final int x = hit.pixelX();
    final int y = hit.pixelY();
    // Click at the hovered pixel.
    browser.sendMouseClick(x, y, CefEventFlags.LEFT_MOUSE_BUTTON,
        InputModel.CEF_MOUSE_LEFT, false, 1);
    browser.sendMouseClick(x, y, CefEventFlags.NONE,
        InputModel.CEF_MOUSE_LEFT, true, 1);
    // Cancelling keeps the attack out of the world, while the hand still swings as feedback.
    event.setSwingHand(true);
    event.setCanceled(true);
  }

  @SubscribeEvent
  public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    // Screen state and the preview are dropped so nothing carries over into the next world.
    ClientScreens.clear();
    PlacerPreview.clear();
  }

  @SubscribeEvent
  public static void onRenderLevel(RenderLevelStageEvent event) {
    // The preview is drawn once per frame, after translucent blocks.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
    final Minecraft mc = Minecraft.m_91087_();
    PlacerPreview.render(event.getPoseStack(), mc.m_91269_().m_110104_(),
        event.getCamera().m_90583_());
  }

  /** Releases the screens and shuts the native browser runtime down on exit. */
  @SubscribeEvent
  public static void onShutdown(GameShuttingDownEvent event) {
    // Screens are released before the native runtime is shut down.
    ClientScreens.clear();
    NativeBootstrap.shutdown();
  }
}

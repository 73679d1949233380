/*
 * A Chromium download consent prompt that returns to the screen that opened it. Each time the
 * screen is initialized, init rebuilds the text and three buttons. Accept and refuse report the
 * choice to NativeBootstrap before closing, while Later and Escape only close.
 */
package dev.mitatix.webdisplays.neoforge.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Asks for consent to download Chromium. Shown the first time the game reaches the title screen.
 * The accept button shows the download size when it is known.
 */
public class ChromiumConsentScreen extends Screen {

  private final Screen parent;
  private MultiLineLabel body = MultiLineLabel.EMPTY;

  public ChromiumConsentScreen(Screen parent) {
    super(Component.translatable("webdisplayimproved.consent.title"));
    this.parent = parent;
  }

  @Override
  protected void init() {
    long mb = NativeBootstrap.downloadSizeMb();
    // A size that is not positive counts as unknown: 180 shows as "180", and 0 shows as "~175".
    String size = mb > 0 ? Long.toString(mb) : "~175";
    // The text wraps at 380 pixels, or at the window width minus 40 when the window is narrower; a
    // width of 300 gives 260.
    this.body = MultiLineLabel.create(
        this.font,
        Component.translatable("webdisplayimproved.consent.body", size, NativeBootstrap.downloadSource()),
        Math.min(380, this.width - 40));

    int w = 300;
    int x = (this.width - w) / 2;
    int bottom = this.height - 32;
    // The lower row is split around a 4-pixel gap: (300 - 4) / 2 = 148, so the right button starts
    // at x + 152. Accept sits 24 pixels above that row.
    int half = (w - 4) / 2;

    addRenderableWidget(Button.builder(
            Component.translatable("webdisplayimproved.consent.accept", size).withStyle(ChatFormatting.GREEN),
            b -> { NativeBootstrap.accept(); close(); })
        .bounds(x, bottom - 24, w, 20).build());
    addRenderableWidget(Button.builder(Component.translatable("webdisplayimproved.consent.later"), b -> close())
        .bounds(x, bottom, half, 20).build());
    addRenderableWidget(Button.builder(Component.translatable("webdisplayimproved.consent.refuse"), b -> { NativeBootstrap.refuse(); close(); })
        .bounds(x + half + 4, bottom, half, 20).build());
  }

  private void close() {
    // The parent is null when the prompt is opened from the interact key, and setScreen(null)
    // returns straight to the game.
    this.minecraft.setScreen(this.parent);
  }

  @Override
  public void onClose() {
    close();
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    super.render(g, mouseX, mouseY, partialTick);
    g.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
    // Body lines are spaced 11 pixels apart, starting below the title at y = 20.
    this.body.renderCentered(g, this.width / 2, 44, 11, 0xE0E0E0);
  }
}

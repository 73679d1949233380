/*
 * Fills the consent text with the download size and source from NativeBootstrap. Every button
 * returns to the parent screen through close, as escape does. Accept and refuse first record the
 * player's choice in NativeBootstrap.
 */
package dev.mitatix.webdisplays.forge.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineLabel;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Asks the player before the Chromium download, showing its size and source,
 * with options to accept, decide later or refuse.
 */
public class ChromiumConsentScreen extends Screen {
  private static final int BUTTON_WIDTH = 300;
  private final Screen parent;
  private MultiLineLabel body = MultiLineLabel.f_94331_;

  public ChromiumConsentScreen(Screen parent) {
    super(Component.m_237115_("webdisplayimproved.consent.title"));
    this.parent = parent;
  }

  @Override
  protected void m_7856_() {
    final long mb = NativeBootstrap.downloadSizeMb();
    // A size of zero or less falls back to the "~175" text. The same string feeds both the body
    // and the accept label.
    final String size = mb > 0 ? Long.toString(mb) : "~175";
    body = MultiLineLabel.m_94341_(f_96547_,
        Component.m_237110_("webdisplayimproved.consent.body", size, NativeBootstrap.downloadSource()),
        Math.min(380, f_96543_ - 40));

    // The accept button spans 300 pixels, 24 above the bottom row. Below it, two 148-pixel halves
    // with a 4-pixel gap also total 300, so the two rows line up.
    final int left = (f_96543_ - BUTTON_WIDTH) / 2;
    final int bottom = f_96544_ - 32;
    final int half = 148;
    m_142416_(Button
        .m_253074_(Component.m_237110_("webdisplayimproved.consent.accept", size).m_130940_(ChatFormatting.GREEN),
            b -> {
              NativeBootstrap.accept();
              close();
            })
        .m_252987_(left, bottom - 24, BUTTON_WIDTH, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237115_("webdisplayimproved.consent.later"), b -> close())
        .m_252987_(left, bottom, half, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237115_("webdisplayimproved.consent.refuse"), b -> {
          NativeBootstrap.refuse();
          close();
        })
        .m_252987_(left + half + 4, bottom, half, 20).m_253136_());
  }

  /**
   * Restores the screen this one replaced: the title screen when shown at startup, or null when
   * opened from the interaction key.
   */
  private void close() {
    f_96541_.m_91152_(parent);
  }

  @Override
  public void m_7379_() {
    close();
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    m_280273_(g);
    g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
    body.m_6514_(g, f_96543_ / 2, 44, 11, 0xE0E0E0);
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }
}

package dev.mitatix.webdisplays.fabric.client;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5489;

/// The Chromium consent prompt.
///
/// Accepting downloads and enables Chromium, refusing turns it off,
/// and dismissing it, by Escape or the ``Later`` button, records no
/// choice.
public class ChromiumConsentScreen extends class_437 {
  private static final int                  BUTTON_WIDTH = 300;
  private final        class_437            parent;
  /// The wrapped prose, prepared with the real font once [#method_25426()]
  /// has one. Empty until then.
  private              class_5489           body         = class_5489.field_26528;
  
  public ChromiumConsentScreen (class_437 parent) {
    super(class_2561.method_43471("webdisplayimproved.consent.title"));
    this.parent = parent;
  }
  
  @Override
  protected void method_25426 () {
    var mb      = NativeBootstrap.downloadSizeMb();
    // An unknown size falls back to an approximation.
    var sized   = mb > 0 ? Long.toString(mb) : "~175";
    // The text wraps at 380 pixels, or 40 less than the screen width when that is smaller (e.g.
    // 320 on a 360-wide screen).
    this.body = class_5489.method_30890(
      this.field_22793,
      class_2561.method_43469("webdisplayimproved.consent.body", sized,
        NativeBootstrap.downloadSource()
      ),
      Math.min(380, this.field_22789 - 40));
    var x       = (this.field_22789 - BUTTON_WIDTH) / 2;
    var y       = this.field_22790 - 32;
    // Each lower button is 148 wide; two of them plus the 4-pixel gap between them make 300, the
    // width of the accept button above.
    var half    = 148;
    this.method_37063(class_4185.method_46430(class_2561.method_43469("webdisplayimproved.consent.accept", sized).method_27692(class_124.field_1060),
      b -> {
        NativeBootstrap.accept();
        this.close();
      }
    ).method_46434(x, y - 24, BUTTON_WIDTH, 20).method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43471("webdisplayimproved.consent.later"), b -> this.close())
      .method_46434(x, y, half, 20)
      .method_46431());
    this.method_37063(class_4185.method_46430(class_2561.method_43471("webdisplayimproved.consent.refuse"),
      b -> {
        NativeBootstrap.refuse();
        this.close();
      }
    ).method_46434(x + half + 4, y, half, 20).method_46431());
  }
  
  private void close () {
    // The parent is null when the prompt is opened from the interact key rather than the title
    // screen.
    this.field_22787.method_1507(this.parent);
  }
  
  /// Escape returns to the parent screen without recording a choice.
  @Override
  public void method_25419 () {
    this.close();
  }
  
  @Override
  public void method_25394 (class_332 graphics, int mouseX, int mouseY, float partialTick) {
    super.method_25394(graphics, mouseX, mouseY, partialTick);
    graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
    // The body starts below the title at y 20, with 11 pixels per line.
    this.body.method_30889(graphics, this.field_22789 / 2, 44, 11, 0xE0E0E0);
  }
}

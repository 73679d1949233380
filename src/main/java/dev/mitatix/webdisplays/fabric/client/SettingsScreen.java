/*
 * A client settings screen that edits four numeric options on local copies taken from
 * `ClientSettings` when it is built. Sliders write into those copies through callbacks. Closing
 * compares them with the stored config and, only if any differ, writes all four back, saves and
 * applies them, then shows the parent screen. A top button shows the Chromium consent state: when
 * accepted, a click refuses consent and relabels the button; otherwise it opens the consent
 * screen.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.util.function.IntConsumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class SettingsScreen extends class_437 {
  /**
   * Pixel width shared by the consent button, the Done button and every `IntSlider`.
   */
  private static final int WIDTH = 300;

  private final class_437 parent;
  /**
   * Working copies; the config is only touched in the close handler.
   */
  private int maxBrowsers;
  private int viewDistance;
  private int frameRate;
  private int audioDistance;

  public SettingsScreen(class_437 parent) {
    super(class_2561.method_43471("webdisplayimproved.settings.title"));
    this.parent = parent;
    ClientConfig config = ClientSettings.get();
    this.maxBrowsers = config.maxBrowsers();
    this.viewDistance = config.viewDistance();
    this.frameRate = config.frameRate();
    this.audioDistance = config.audioDistance();
  }

  @Override
  protected void method_25426() {
    // Centres the column horizontally; a 400 px wide screen gives left = 50.
    int left = (field_22789 - WIDTH) / 2;
    int y = 40;

    method_37063(class_4185.method_46430(chromiumText(), button -> {
      // Consent is re-read on each click rather than captured when the button is built.
      if (ClientSettings.get().consent() == ChromiumConsent.ACCEPTED) {
        NativeBootstrap.refuse();
        // The label was fixed when the button was built, so it must be reset after the state
        // changes.
        button.method_25355(chromiumText());
      } else {
        // This screen is passed as the consent screen's parent argument.
        field_22787.method_1507(new ChromiumConsentScreen(this));
      }
    }).method_46434(left, y, WIDTH, 20).method_46431());
    // Rows sit at y 40 (button), then 72, 96, 120 and 144 for the sliders, each 20 px tall.
    y += 32;

    method_37063(new IntSlider(left, y,
        "webdisplayimproved.settings.browsers", ClientConfig.MIN_BROWSERS, ClientConfig.MAX_BROWSERS,
        maxBrowsers, v -> maxBrowsers = v));
    y += 24;
    method_37063(new IntSlider(left, y,
        "webdisplayimproved.settings.distance", ClientConfig.MIN_DISTANCE, ClientConfig.MAX_DISTANCE,
        viewDistance, v -> viewDistance = v));
    y += 24;
    method_37063(new IntSlider(left, y,
        "webdisplayimproved.settings.fps", ClientConfig.MIN_FPS, ClientConfig.MAX_FPS,
        frameRate, v -> frameRate = v));
    y += 24;
    method_37063(new IntSlider(left, y,
        "webdisplayimproved.settings.audio", ClientConfig.MIN_AUDIO_DISTANCE, ClientConfig.MAX_AUDIO_DISTANCE,
        audioDistance, v -> audioDistance = v));

    // The Done button is anchored 28 px above the bottom edge, independent of the row layout.
    method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"),
        button -> method_25419())
        .method_46434(left, field_22790 - 28, WIDTH, 20).method_46431());
  }

  private class_2561 chromiumText() {
    // The switch expression has no default, so it compiles only if these cases cover every
    // `ChromiumConsent` constant.
    return switch (ClientSettings.get().consent()) {
      case ACCEPTED -> class_2561.method_43471("webdisplayimproved.settings.web.on")
          .method_27692(class_124.field_1060);
      case REFUSED -> class_2561.method_43471("webdisplayimproved.settings.web.off")
          .method_27692(class_124.field_1061);
      case ASK -> class_2561.method_43471("webdisplayimproved.settings.web.ask")
          .method_27692(class_124.field_1054);
    };
  }

  @Override
  public void method_25419() {
    ClientConfig config = ClientSettings.get();
    // A change to any one field triggers writing all four.
    boolean changed = config.maxBrowsers() != maxBrowsers
        || config.viewDistance() != viewDistance
        || config.frameRate() != frameRate
        || config.audioDistance() != audioDistance;
    // When nothing differs, nothing is saved or applied, but the parent screen is still restored.
    if (changed) {
      config.setMaxBrowsers(maxBrowsers);
      config.setViewDistance(viewDistance);
      config.setFrameRate(frameRate);
      config.setAudioDistance(audioDistance);
      ClientSettings.save();
      ClientScreens.applySettings();
    }
    field_22787.method_1507(parent);
  }

  @Override
  public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    super.method_25394(graphics, mouseX, mouseY, partialTick);
    // Title centred horizontally at y 16.
    graphics.method_27534(field_22793, field_22785, field_22789 / 2, 16, 0xFFFFFF);
    int left = (field_22789 - WIDTH) / 2;
    // The note sits at y 168, just below the last slider, which spans y 144 to 164.
    graphics.method_27535(field_22793,
        class_2561.method_43471("webdisplayimproved.settings.memory"),
        left, 168, 0xA0A0A0);
  }

  /** Integer slider over the range [min, max]. */
  private static final class IntSlider extends class_357 {
    /**
     * `key` is a translation key that receives the current integer as its argument.
     */
    private final String key;
    private final int min;
    private final int max;
    private final IntConsumer onChange;

    IntSlider(int x, int y, String key, int min, int max, int value, IntConsumer onChange) {
      // Initial position normalised to 0..1; min 1, max 9, value 5 gives 0.5.
      super(x, y, WIDTH, 20, class_2561.method_43473(), (double) (value - min) / (max - min));
      this.key = key;
      this.min = min;
      this.max = max;
      this.onChange = onChange;
      // Sets the label once up front, since the superclass constructor is given an empty text.
      method_25346();
    }

    private int intValue() {
      // Maps the 0..1 position back to an integer with rounding; in [1, 9] a position of 0.56
      // gives 1 + round(4.48) = 5.
      return min + (int) Math.round(field_22753 * (max - min));
    }

    @Override
    protected void method_25346() {
      method_25355(class_2561.method_43469(key, Integer.toString(intValue())));
    }

    @Override
    protected void method_25344() {
      // Pushes the rounded value into the outer screen's field through the lambda passed at
      // construction.
      onChange.accept(intValue());
    }
  }
}

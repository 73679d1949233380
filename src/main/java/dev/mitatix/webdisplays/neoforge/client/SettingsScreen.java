/*
 * Edits client settings. The Chromium consent button acts at once, while four sliders change only
 * working copies of the browser cap, view distance, frame rate and audio distance. The constructor
 * seeds those copies from ClientSettings, and each IntSlider writes back through a callback.
 * onClose() compares the copies with the stored config, writes, saves and re-applies them only if
 * one differs, then returns to the parent screen.
 */
package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Client settings: the Chromium consent toggle, the simultaneous-browser cap, the screen view distance,
 * the per-screen frame cap and the audio distance. The memory note is shown read-only. Changes are saved
 * on close only if a slider moved.
 */
public class SettingsScreen extends Screen {

    /**
     * Width of every widget, including each IntSlider, which reads it directly; left is centred
     * from it.
     */
    private static final int WIDTH = 300;

    /**
     * The screen returned to on close, and the parent handed to the consent screen.
     */
    private final Screen parent;

    /**
     * Working copies set by the slider callbacks; the stored config stays untouched until
     * onClose().
     */
    private int maxBrowsers;
    private int viewDistance;
    private int frameRate;
    private int audioDistance;

    public SettingsScreen(Screen parent) {
        super(Component.translatable("webdisplayimproved.settings.title"));
        this.parent = parent;
        ClientConfig c = ClientSettings.get();
        this.maxBrowsers = c.maxBrowsers();
        this.viewDistance = c.viewDistance();
        this.frameRate = c.frameRate();
        this.audioDistance = c.audioDistance();
    }

    @Override
    protected void init() {
        int left = (this.width - WIDTH) / 2;
        // Layout: the consent button is at y=40 and the sliders at 72, 96, 120 and 144. The memory
        // note drawn at y=168 in render() therefore sits just below the last 20-pixel slider.
        int y = 40;

        this.addRenderableWidget(Button.builder(chromiumText(), b -> {
            // With consent ACCEPTED, one click refuses it in place and relabels the button. Any
            // other state opens the consent screen with this screen as its parent, so consent is
            // granted there, not toggled here.
            if (ClientSettings.get().consent() == ChromiumConsent.ACCEPTED) {
                NativeBootstrap.refuse();
                b.setMessage(chromiumText());
            } else {
                this.minecraft.setScreen(new ChromiumConsentScreen(this));
            }
        }).bounds(left, y, WIDTH, 20).build());
        y += 32;

        // Each slider takes its range from ClientConfig and a callback that assigns the matching
        // field of this screen.
        this.addRenderableWidget(new IntSlider(left, y, "webdisplayimproved.settings.browsers",
                ClientConfig.MIN_BROWSERS, ClientConfig.MAX_BROWSERS, this.maxBrowsers, v -> this.maxBrowsers = v));
        y += 24;
        this.addRenderableWidget(new IntSlider(left, y, "webdisplayimproved.settings.distance",
                ClientConfig.MIN_DISTANCE, ClientConfig.MAX_DISTANCE, this.viewDistance, v -> this.viewDistance = v));
        y += 24;
        this.addRenderableWidget(new IntSlider(left, y, "webdisplayimproved.settings.fps",
                ClientConfig.MIN_FPS, ClientConfig.MAX_FPS, this.frameRate, v -> this.frameRate = v));
        y += 24;
        this.addRenderableWidget(new IntSlider(left, y, "webdisplayimproved.settings.audio",
                ClientConfig.MIN_AUDIO_DISTANCE, ClientConfig.MAX_AUDIO_DISTANCE, this.audioDistance, v -> this.audioDistance = v));

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(left, this.height - 28, WIDTH, 20).build());
    }

    private Component chromiumText() {
        // The consent is read fresh on each call, so the relabel after refuse() shows the new
        // state.
        return switch (ClientSettings.get().consent()) {
            case ACCEPTED -> Component.translatable("webdisplayimproved.settings.web.on").withStyle(ChatFormatting.GREEN);
            case REFUSED -> Component.translatable("webdisplayimproved.settings.web.off").withStyle(ChatFormatting.RED);
            case ASK -> Component.translatable("webdisplayimproved.settings.web.ask").withStyle(ChatFormatting.YELLOW);
        };
    }

    @Override
    public void onClose() {
        ClientConfig c = ClientSettings.get();
        // Consent is not part of this comparison; it changes through NativeBootstrap or the
        // consent screen, not here.
        boolean changed = c.maxBrowsers() != this.maxBrowsers || c.viewDistance() != this.viewDistance
                || c.frameRate() != this.frameRate || c.audioDistance() != this.audioDistance;
        if (changed) {
            // All four values are written as soon as any one differs; then the config is saved and
            // ClientScreens.applySettings() runs.
            c.setMaxBrowsers(this.maxBrowsers);
            c.setViewDistance(this.viewDistance);
            c.setFrameRate(this.frameRate);
            c.setAudioDistance(this.audioDistance);
            ClientSettings.save();
            ClientScreens.applySettings();
        }
        // Runs whether or not anything changed, so closing always returns to the parent.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);
        int left = (this.width - WIDTH) / 2;
        g.drawString(this.font, Component.translatable("webdisplayimproved.settings.memory"), left, 168, 0xA0A0A0);
    }

    /** A slider over an integer range, labelled with its live value. */
    private static final class IntSlider extends AbstractSliderButton {
        private final String key;
        private final int min;
        private final int max;
        private final IntConsumer onChange;

        IntSlider(int x, int y, String key, int min, int max, int value, IntConsumer onChange) {
            // The slider stores a 0..1 fraction, (value - min) / (max - min); for example min 1,
            // max 9 and value 5 give 0.5. The empty label is replaced by the updateMessage() call
            // below.
            super(x, y, WIDTH, 20, Component.empty(), (double) (value - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            this.updateMessage();
        }

        private int intValue() {
            // Maps the fraction back onto the range with rounding: 0.5 over 1..9 gives 1 +
            // round(4.0) = 5, and the ends give exactly min and max.
            return this.min + (int) Math.round(this.value * (this.max - this.min));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable(this.key, Integer.toString(this.intValue())));
        }

        @Override
        protected void applyValue() {
            // Hands the rounded integer to the screen's callback, which stores it in the matching
            // working field.
            this.onChange.accept(this.intValue());
        }
    }
}

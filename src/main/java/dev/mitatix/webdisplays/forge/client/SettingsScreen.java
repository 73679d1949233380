/*
 * Edits the client settings: browser count, view distance, frame rate and audio distance, plus the
 * Chromium consent state. The constructor copies the four numbers from ClientSettings. Each
 * IntSlider writes its value back to its field through a callback. On closing, the fields are
 * compared with the config; only if any differs are all four stored and saved, and
 * ClientScreens.applySettings called. The screen then returns to its parent. The consent button
 * acts at once, without waiting for close.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.core.config.ChromiumConsent;
import dev.mitatix.webdisplays.core.config.ClientConfig;

import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SettingsScreen extends Screen {

    private static final int WIDTH = 300;

    private final Screen parent;

    private int maxBrowsers;
    private int viewDistance;
    private int frameRate;
    private int audioDistance;

    public SettingsScreen(Screen parent) {
        super(Component.m_237115_("webdisplayimproved.settings.title"));
        this.parent = parent;
        ClientConfig c = ClientSettings.get();
        this.maxBrowsers = c.maxBrowsers();
        this.viewDistance = c.viewDistance();
        this.frameRate = c.frameRate();
        this.audioDistance = c.audioDistance();
    }

    @Override
    protected void m_7856_() {
        int left = (this.f_96543_ - WIDTH) / 2;
        int y = 40;

        // When consent is accepted, one click refuses it and relabels the button. In any other
        // state it opens the consent screen with this screen as its parent, so turning web display
        // on always goes through that screen.
        m_142416_(Button.m_253074_(chromiumText(), b -> {
            if (ClientSettings.get().consent() == ChromiumConsent.ACCEPTED) {
                NativeBootstrap.refuse();
                b.m_93666_(chromiumText());
            } else {
                this.f_96541_.m_91152_(new ChromiumConsentScreen(this));
            }
        }).m_252987_(left, y, WIDTH, 20).m_253136_());

        // Rows step down from y 40: first the consent button, then sliders at 72, 96, 120 and 144.
        // The memory note is drawn at 168, just below the last slider's bottom edge at 164.
        y += 32;
        m_142416_(new IntSlider(left, y, "webdisplayimproved.settings.browsers",
                ClientConfig.MIN_BROWSERS, ClientConfig.MAX_BROWSERS, this.maxBrowsers, v -> this.maxBrowsers = v));
        y += 24;
        m_142416_(new IntSlider(left, y, "webdisplayimproved.settings.distance",
                ClientConfig.MIN_DISTANCE, ClientConfig.MAX_DISTANCE, this.viewDistance, v -> this.viewDistance = v));
        y += 24;
        m_142416_(new IntSlider(left, y, "webdisplayimproved.settings.fps",
                ClientConfig.MIN_FPS, ClientConfig.MAX_FPS, this.frameRate, v -> this.frameRate = v));
        y += 24;
        m_142416_(new IntSlider(left, y, "webdisplayimproved.settings.audio",
                ClientConfig.MIN_AUDIO_DISTANCE, ClientConfig.MAX_AUDIO_DISTANCE, this.audioDistance, v -> this.audioDistance = v));

        // Placed 28 pixels above the window's bottom edge, independent of the rows above.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(left, this.f_96544_ - 28, WIDTH, 20).m_253136_());
    }

    private Component chromiumText() {
        // The switch expression names all three consent values and has no default branch.
        return switch (ClientSettings.get().consent()) {
            case ACCEPTED -> Component.m_237115_("webdisplayimproved.settings.web.on").m_130940_(ChatFormatting.GREEN);
            case REFUSED -> Component.m_237115_("webdisplayimproved.settings.web.off").m_130940_(ChatFormatting.RED);
            case ASK -> Component.m_237115_("webdisplayimproved.settings.web.ask").m_130940_(ChatFormatting.YELLOW);
        };
    }

    @Override
    public void m_7379_() {
        ClientConfig c = ClientSettings.get();
        // Saving and re-applying happen only when a value actually moved. If any one changed, all
        // four are written.
        boolean changed = c.maxBrowsers() != this.maxBrowsers
                || c.viewDistance() != this.viewDistance
                || c.frameRate() != this.frameRate
                || c.audioDistance() != this.audioDistance;
        if (changed) {
            c.setMaxBrowsers(this.maxBrowsers);
            c.setViewDistance(this.viewDistance);
            c.setFrameRate(this.frameRate);
            c.setAudioDistance(this.audioDistance);
            ClientSettings.save();
            ClientScreens.applySettings();
        }
        // Runs whether or not anything changed, so closing always returns to the parent screen.
        this.f_96541_.m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
        int left = (this.f_96543_ - WIDTH) / 2;
        g.m_280430_(this.f_96547_, Component.m_237115_("webdisplayimproved.settings.memory"), left, 168, 0xA0A0A0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Maps an integer range onto the slider's 0 to 1 position. max must be greater than min, since
     * the range is used as a divisor.
     */
    private static final class IntSlider extends AbstractSliderButton {
        private final String key;
        private final int min;
        private final int max;
        private final IntConsumer onChange;

        IntSlider(int x, int y, String key, int min, int max, int value, IntConsumer onChange) {
            // For min 1, max 16 and value 4, the start position is 3 / 15 = 0.2. intValue reverses
            // it as 1 + round(0.2 * 15) = 4.
            super(x, y, WIDTH, 20, Component.m_237119_(), (double) (value - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            // The label starts empty, so it is set once here from the initial value.
            m_5695_();
        }

        private int intValue() {
            return this.min + (int) Math.round(this.f_93577_ * (this.max - this.min));
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237110_(this.key, Integer.toString(intValue())));
        }

        @Override
        protected void m_5697_() {
            // Each change passes the rounded integer to the callback, which stores it in the
            // screen's field.
            this.onChange.accept(intValue());
        }
    }
}

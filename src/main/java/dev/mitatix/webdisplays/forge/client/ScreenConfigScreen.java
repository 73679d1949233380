/*
 * Lets a player edit one screen entity's URL, display mode, aspect-ratio flag, keep-alive flag and
 * volume, and send the result to the server. The constructor copies the entity's current state
 * into local fields. The buttons and the slider change only those fields and relabel themselves
 * through the text helpers. apply merges the edits into the entity's state, sends an UpdateScreen
 * message and closes the screen; the apply button and Enter in the URL field both lead there.
 * Destroying takes two clicks and sends a DestroyScreen message instead.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;
import dev.mitatix.webdisplays.forge.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ScreenConfigScreen extends Screen {

    private static final int WIDTH = 300;

    private final ScreenEntity screen;

    /**
     * Working copies of the state. Nothing reaches the server until apply sends them, so leaving
     * the screen any other way discards the edits.
     */
    private ScreenMode mode;
    private boolean keepAspect;
    private boolean keepAlive;
    private int volume;
    /**
     * Set by the first destroy click and never cleared while this screen instance exists.
     */
    private boolean confirmDestroy;

    private EditBox urlField;
    private Button modeButton;
    private Button aspectButton;
    private Button aliveButton;
    private Button destroyButton;

    public ScreenConfigScreen(ScreenEntity screen) {
        super(Component.m_237115_("webdisplayimproved.config.title"));
        this.screen = screen;
        ScreenState s = screen.state();
        this.mode = s.mode();
        this.keepAspect = s.keepAspectRatio();
        this.keepAlive = s.keepAlive();
        this.volume = s.volume();
    }

    @Override
    protected void m_7856_() {
        // Centres a 300-wide column: for an 854-wide window, left is (854 - 300) / 2 = 277. Rows
        // sit at top + 12, 40, 64, 96 and 120. half is 148, so two buttons of 148 plus a 4 pixel
        // gap fill the width exactly.
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = this.f_96544_ / 2 - 70;
        int half = (WIDTH - 4) / 2;

        this.urlField = new EditBox(this.f_96547_, left, top + 12, WIDTH, 20,
                Component.m_237115_("webdisplayimproved.config.url"));
        this.urlField.m_94199_(ScreenState.MAX_URL_LENGTH);
        // Filled from currentUrl, so the field shows the page the browser has navigated to rather
        // than only the stored URL.
        this.urlField.m_94144_(currentUrl());
        m_142416_(this.urlField);
        m_264313_(this.urlField);

        this.modeButton = m_142416_(Button
                .m_253074_(modeText(), b -> {
                    // Any mode other than WEB switches to WEB, so the button only ever alternates
                    // between these two values.
                    this.mode = this.mode == ScreenMode.WEB ? ScreenMode.IMAGE : ScreenMode.WEB;
                    b.m_93666_(modeText());
                })
                .m_252987_(left, top + 40, half, 20)
                .m_253136_());

        this.aspectButton = m_142416_(Button
                .m_253074_(aspectText(), b -> {
                    this.keepAspect = !this.keepAspect;
                    b.m_93666_(aspectText());
                })
                .m_252987_(left + half + 4, top + 40, half, 20)
                .m_253136_());

        this.aliveButton = m_142416_(Button
                .m_253074_(aliveText(), b -> {
                    this.keepAlive = !this.keepAlive;
                    b.m_93666_(aliveText());
                })
                .m_252987_(left, top + 64, half, 20)
                .m_253136_());

        // The slider position runs from 0 to 1, so the volume is divided by 100; a volume of 40
        // starts the slider at 0.4.
        m_142416_(new AbstractSliderButton(left + half + 4, top + 64, half, 20, volumeText(), this.volume / 100.0) {
            @Override
            protected void m_5695_() {
                m_93666_(volumeText());
            }

            @Override
            protected void m_5697_() {
                // Rounds the position back to a whole percent, so 0.376 becomes 38. The label
                // override reads this field, not the raw slider position.
                ScreenConfigScreen.this.volume = (int) Math.round(this.f_93577_ * 100.0);
            }
        });

        this.destroyButton = m_142416_(Button
                .m_253074_(Component.m_237115_("webdisplayimproved.config.destroy").m_130940_(ChatFormatting.RED), b -> {
                    // The first click only arms the button and turns its label into a bold red
                    // confirmation. The second click sends the destroy request with the entity id
                    // and closes the screen.
                    if (!confirmDestroy) {
                        confirmDestroy = true;
                        b.m_93666_(Component.m_237115_("webdisplayimproved.config.destroy_confirm")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                        return;
                    }
                    ModNetwork.CHANNEL.sendToServer(new ModNetwork.DestroyScreen(screen.m_19879_()));
                    m_7379_();
                })
                .m_252987_(left, top + 96, WIDTH, 20)
                .m_253136_());

        m_142416_(Button
                .m_253074_(Component.m_237115_("webdisplayimproved.config.apply").m_130940_(ChatFormatting.GREEN), b -> apply())
                .m_252987_(left, top + 120, WIDTH, 20)
                .m_253136_());
    }

    private String currentUrl() {
        // Prefers the live browser's URL, skipping null, empty and data: URLs, and otherwise falls
        // back to the URL stored in the entity state.
        ScreenBrowser browser = ClientScreens.browserFor(screen.m_19879_());
        if (browser != null && browser.currentUrl() != null && !browser.currentUrl().isEmpty()
                && !browser.currentUrl().startsWith("data:")) {
            return browser.currentUrl();
        }
        return screen.state().url();
    }

    private void apply() {
        // Starts from the entity's state at the moment of applying, not the snapshot taken in the
        // constructor, so any other fields of that state pass through unchanged.
        ScreenState requested = screen.state()
                .withUrl(this.urlField.m_94155_())
                .withMode(this.mode)
                .withKeepAspectRatio(this.keepAspect)
                .withKeepAlive(this.keepAlive)
                .withVolume(this.volume);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.UpdateScreen(screen.m_19879_(), requested));
        m_7379_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter apply only under the URL field check. Returning true consumes the
        // key, and every other key goes to the base class.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.urlField.m_93696_()) {
            apply();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Same formulas as the layout, so the title lands 16 pixels above the first row and the
        // URL label sits just above the field at top + 12.
        int left = (this.f_96543_ - WIDTH) / 2;
        int top = this.f_96544_ / 2 - 70;
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top - 16, 0xFFFFFF);
        g.m_280430_(this.f_96547_, Component.m_237115_("webdisplayimproved.config.url"), left, top, 0xA0A0A0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The text helpers read the current fields, which is why each toggle changes its field before
     * relabelling.
     */
    private Component modeText() {
        return Component.m_237115_(this.mode == ScreenMode.WEB
                ? "webdisplayimproved.config.mode.web" : "webdisplayimproved.config.mode.image");
    }

    private Component aspectText() {
        return Component.m_237115_(this.keepAspect
                ? "webdisplayimproved.config.aspect.on" : "webdisplayimproved.config.aspect.off");
    }

    private Component aliveText() {
        return Component.m_237115_(this.keepAlive
                ? "webdisplayimproved.config.keepalive.on" : "webdisplayimproved.config.keepalive.off");
    }

    private Component volumeText() {
        return Component.m_237110_("webdisplayimproved.config.volume", Integer.toString(this.volume));
    }
}

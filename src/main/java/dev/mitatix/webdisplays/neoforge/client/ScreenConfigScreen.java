/*
 * Lets the player edit one screen entity's URL, mode, aspect and keep-alive toggles and volume,
 * then sends the result to the server. The constructor copies the entity's current state into
 * mutable fields. The widgets built in init() change only those fields and their own labels.
 * Nothing reaches the server until apply() runs, from the Apply button or from Enter in the URL
 * field. Destroy is a separate two-click path with its own packet, and both sending paths close
 * the screen afterwards.
 */
package dev.mitatix.webdisplays.neoforge.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;
import dev.mitatix.webdisplays.neoforge.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Configuration screen for a single screen entity; the requested state is sent to the server on Apply.
 */
public class ScreenConfigScreen extends Screen {

    /**
     * Width of the centred widget column in GUI pixels; init() and render() both derive the left
     * edge from it, so the labels line up with the widgets.
     */
    private static final int WIDTH = 300;

    private final ScreenEntity screen;

    /**
     * Working copies seeded by the constructor; the toggles and the slider change these, and
     * apply() reads them.
     */
    private ScreenMode mode;
    private boolean keepAspect;
    private boolean keepAlive;
    private int volume;
    /**
     * Set by the first Destroy click so that the second click sends the destroy request; it starts
     * false.
     */
    private boolean confirmDestroy;

    private EditBox urlField;
    private Button modeButton;
    private Button aspectButton;
    private Button aliveButton;
    private Button destroyButton;

    public ScreenConfigScreen(ScreenEntity screen) {
        super(Component.translatable("webdisplayimproved.config.title"));
        this.screen = screen;
        ScreenState s = screen.state();
        this.mode = s.mode();
        this.keepAspect = s.keepAspectRatio();
        this.keepAlive = s.keepAlive();
        this.volume = s.volume();
    }

    @Override
    protected void init() {
        int left = (this.width - WIDTH) / 2;
        // Anchors the block 70 pixels above the vertical centre. Rows sit at top+12 (URL), +40 and
        // +64 (paired buttons), +96 (Destroy) and +120 (Apply), and render() repeats this value to
        // draw the URL label at top itself.
        int top = this.height / 2 - 70;
        // (300 - 4) / 2 = 148, so two side-by-side buttons with a 4-pixel gap fill the 300-pixel
        // column exactly.
        int half = (WIDTH - 4) / 2;

        this.urlField = new EditBox(this.font, left, top + 12, WIDTH, 20,
                Component.translatable("webdisplayimproved.config.url"));
        // Caps typing at the same maximum length that ScreenState defines.
        this.urlField.setMaxLength(ScreenState.MAX_URL_LENGTH);
        // Prefilled from currentUrl(), so it may show the browser's live page rather than the
        // saved URL.
        this.urlField.setValue(currentUrl());
        this.addRenderableWidget(this.urlField);
        this.setInitialFocus(this.urlField);

        this.modeButton = this.addRenderableWidget(Button.builder(modeText(), b -> {
            // Mode flips between WEB and IMAGE only; each toggle rebuilds its label from the field
            // it just changed.
            this.mode = this.mode == ScreenMode.WEB ? ScreenMode.IMAGE : ScreenMode.WEB;
            b.setMessage(modeText());
        }).bounds(left, top + 40, half, 20).build());

        this.aspectButton = this.addRenderableWidget(Button.builder(aspectText(), b -> {
            this.keepAspect = !this.keepAspect;
            b.setMessage(aspectText());
        }).bounds(left + half + 4, top + 40, half, 20).build());

        this.aliveButton = this.addRenderableWidget(Button.builder(aliveText(), b -> {
            this.keepAlive = !this.keepAlive;
            b.setMessage(aliveText());
        }).bounds(left, top + 64, half, 20).build());

        // The slider position is volume / 100, so a volume of 40 starts at 0.4. applyValue rounds
        // back the other way, so 0.374 becomes 37, and the label reads the outer volume field.
        this.addRenderableWidget(new AbstractSliderButton(left + half + 4, top + 64, half, 20,
                volumeText(), this.volume / 100.0) {
            @Override
            protected void updateMessage() {
                this.setMessage(volumeText());
            }

            @Override
            protected void applyValue() {
                ScreenConfigScreen.this.volume = (int) Math.round(this.value * 100);
            }
        });

        this.destroyButton = this.addRenderableWidget(Button.builder(
                Component.translatable("webdisplayimproved.config.destroy").withStyle(ChatFormatting.RED), b -> {
                    // The first click only arms the button and turns its label bold; no packet is
                    // sent until a second click.
                    if (!this.confirmDestroy) {
                        this.confirmDestroy = true;
                        b.setMessage(Component.translatable("webdisplayimproved.config.destroy_confirm")
                                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                    } else {
                        // Sends only the entity id, and the screen then closes, so any edits still
                        // pending here are not applied.
                        PacketDistributor.sendToServer(new ModNetwork.DestroyScreen(this.screen.getId()));
                        this.onClose();
                    }
                }).bounds(left, top + 96, WIDTH, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("webdisplayimproved.config.apply").withStyle(ChatFormatting.GREEN),
                b -> apply()).bounds(left, top + 120, WIDTH, 20).build());
    }

    /**
     * The URL shown by default: the page the embedded browser is currently on, falling back to the saved
     * value when there is no browser page or the page is a {@code data:} URL.
     */
    private String currentUrl() {
        ScreenBrowser browser = ClientScreens.browserFor(this.screen.getId());
        if (browser != null && browser.currentUrl() != null && !browser.currentUrl().isEmpty()
                && !browser.currentUrl().startsWith("data:")) {
            return browser.currentUrl();
        }
        return this.screen.state().url();
    }

    private void apply() {
        // Starts from the entity's state as it is at Apply time, not the state captured when the
        // screen opened.
        ScreenState requested = this.screen.state()
                .withUrl(this.urlField.getValue())
                .withMode(this.mode)
                .withKeepAspectRatio(this.keepAspect)
                .withKeepAlive(this.keepAlive)
                .withVolume(this.volume);
        // This is only a request: nothing on the client's entity is changed here.
        PacketDistributor.sendToServer(new ModNetwork.UpdateScreen(this.screen.getId(), requested));
        this.onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter apply only while the URL field has focus; returning true consumes
        // the key instead of passing it to super.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.urlField.isFocused()) {
            apply();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int left = (this.width - WIDTH) / 2;
        int top = this.height / 2 - 70;
        // The title is centred 16 pixels above the block, and the grey URL label at top sits just
        // above the field at top+12.
        g.drawCenteredString(this.font, this.title, this.width / 2, top - 16, 0xFFFFFF);
        g.drawString(this.font, Component.translatable("webdisplayimproved.config.url"), left, top, 0xA0A0A0);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    private Component modeText() {
        // These labels follow the working fields, which is why each toggle handler calls them
        // after changing its field.
        return Component.translatable(this.mode == ScreenMode.WEB
                ? "webdisplayimproved.config.mode.web" : "webdisplayimproved.config.mode.image");
    }

    private Component aspectText() {
        return Component.translatable(this.keepAspect
                ? "webdisplayimproved.config.aspect.on" : "webdisplayimproved.config.aspect.off");
    }

    private Component aliveText() {
        return Component.translatable(this.keepAlive
                ? "webdisplayimproved.config.keepalive.on" : "webdisplayimproved.config.keepalive.off");
    }

    private Component volumeText() {
        // The volume is passed to the translation key as a string argument.
        return Component.translatable("webdisplayimproved.config.volume", Integer.toString(this.volume));
    }
}

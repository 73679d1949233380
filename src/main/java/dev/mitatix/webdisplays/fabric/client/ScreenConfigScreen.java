/*
 * Edits one screen entity's URL, mode, aspect, keep-alive and volume as local copies taken from
 * its state at construction, then sends the whole requested state to the server in one
 * UpdateScreen packet when Apply, or Enter in the URL field, is used. Nothing is changed on the
 * client directly, so closing without applying discards the edits. The destroy button needs two
 * clicks: the first only relabels it, and the second sends DestroyScreen and closes.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.browser.ScreenBrowser;
import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;
import dev.mitatix.webdisplays.fabric.network.ModNetwork;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * URL and options editor for a screen.
 */
public class ScreenConfigScreen extends class_437 {
    /**
     * Width in pixels of the form column; half-width buttons are (300 - 4) / 2 = 148 wide with a
     * 4-pixel gap.
     */
    private static final int WIDTH = 300;

    private final ScreenEntity screen;
    private ScreenMode mode;
    private boolean keepAspect;
    private boolean keepAlive;
    private int volume;
    /**
     * Armed by the first destroy click; only a click while it is set sends the destroy request.
     */
    private boolean confirmDestroy;

    private class_342 urlField;
    private class_4185 modeButton;
    private class_4185 aspectButton;
    private class_4185 aliveButton;
    private class_4185 destroyButton;

    public ScreenConfigScreen(ScreenEntity screen) {
        super(class_2561.method_43471("webdisplayimproved.config.title"));
        this.screen = screen;
        // Copies are taken once here, so later server changes to the state are not shown while the
        // screen is open.
        ScreenState s = screen.state();
        this.mode = s.mode();
        this.keepAspect = s.keepAspectRatio();
        this.keepAlive = s.keepAlive();
        this.volume = s.volume();
    }

    @Override
    protected void method_25426() {
        // The column is centered and starts 70 pixels above the middle, with rows 20 apart; the
        // URL field is placed at top + 12 so the label drawn at top stays above it.
        int left = (this.field_22789 - WIDTH) / 2;
        int top = this.field_22790 / 2 - 70;
        int row = 20;
        int half = (WIDTH - 4) / 2;

        // Show the page the browser is on, not only the URL it was created with.
        this.urlField = new class_342(this.field_22793, left, top + row - 8, WIDTH, 20,
                class_2561.method_43471("webdisplayimproved.config.url"));
        // Caps typed and pasted URLs at ScreenState.MAX_URL_LENGTH.
        this.urlField.method_1880(ScreenState.MAX_URL_LENGTH);
        this.urlField.method_1852(currentUrl());
        this.method_37063(this.urlField);
        this.method_48265(this.urlField);

        this.modeButton = this.method_37063(class_4185.method_46430(modeText(), b -> {
            // Toggles between WEB and IMAGE; any mode other than WEB becomes WEB.
            this.mode = this.mode == ScreenMode.WEB ? ScreenMode.IMAGE : ScreenMode.WEB;
            b.method_25355(modeText());
        }).method_46434(left, top + row * 2, half, 20).method_46431());

        this.aspectButton = this.method_37063(class_4185.method_46430(aspectText(), b -> {
            this.keepAspect = !this.keepAspect;
            b.method_25355(aspectText());
        }).method_46434(left + half + 4, top + row * 2, half, 20).method_46431());

        this.aliveButton = this.method_37063(class_4185.method_46430(aliveText(), b -> {
            this.keepAlive = !this.keepAlive;
            b.method_25355(aliveText());
        }).method_46434(left, top + row * 3 + 4, half, 20).method_46431());

        // The slider starts at volume / 100.0, so a volume of 100 fills it.
        this.method_37063(new class_357(left + half + 4, top + row * 3 + 4, half, 20, volumeText(),
                volume / 100.0) {
            @Override
            protected void method_25346() {
                this.method_25355(volumeText());
            }

            @Override
            protected void method_25344() {
                // Scales the slider value back by 100 and rounds to a whole number; 0.456 gives
                // 46.
                volume = (int) Math.round(this.field_22753 * 100);
            }
        });

        this.destroyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("webdisplayimproved.config.destroy")
                .method_27692(class_124.field_1061), b -> {
            if (!confirmDestroy) {
                confirmDestroy = true;
                b.method_25355(class_2561.method_43471("webdisplayimproved.config.destroy_confirm")
                        .method_27695(class_124.field_1061, class_124.field_1067));
            } else {
                // Second click: sends the destroy request by entity id and closes without applying
                // the other edits.
                ClientPlayNetworking.send(new ModNetwork.DestroyScreen(screen.method_5628()));
                this.method_25419();
            }
        }).method_46434(left, top + row * 4 + 16, WIDTH, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("webdisplayimproved.config.apply")
                .method_27692(class_124.field_1060), b -> apply())
                .method_46434(left, top + row * 5 + 20, WIDTH, 20).method_46431());
    }

    /** The page the browser navigated to (followed links included). */
    private String currentUrl() {
        ScreenBrowser browser = ClientScreens.browserFor(screen.method_5628());
        // Falls back to the stored URL when there is no browser, no current URL, an empty one, or
        // one starting with data:, so data: URLs never reach the field.
        if (browser != null && browser.currentUrl() != null
                && !browser.currentUrl().isEmpty()
                && !browser.currentUrl().startsWith("data:")) {
            return browser.currentUrl();
        }
        return screen.state().url();
    }

    private void apply() {
        // Built from the entity's state at apply time, so anything not edited here keeps its
        // present value; the server receives the full requested state, not a diff.
        ScreenState requested = screen.state()
                .withUrl(this.urlField.method_1882())
                .withMode(this.mode)
                .withKeepAspectRatio(this.keepAspect)
                .withKeepAlive(this.keepAlive)
                .withVolume(this.volume);
        ClientPlayNetworking.send(new ModNetwork.UpdateScreen(screen.method_5628(), requested));
        this.method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter apply only while the URL field has focus, and otherwise go to the
        // default handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && this.urlField.method_25370()) {
            apply();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Widgets first, then the title 16 pixels above the form and the grey URL label at the top
        // of the first row.
        super.method_25394(context, mouseX, mouseY, delta);
        int left = (this.field_22789 - WIDTH) / 2;
        int top = this.field_22790 / 2 - 70;
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, top - 16, 0xFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("webdisplayimproved.config.url"),
                left, top, 0xA0A0A0);
    }

    @Override
    public boolean method_25421() {
        return false; // the world keeps ticking
    }

    /**
     * Each label is rebuilt from the current field value whenever its button toggles that setting.
     */
    private class_2561 modeText() {
        return class_2561.method_43471(this.mode == ScreenMode.WEB
                ? "webdisplayimproved.config.mode.web"
                : "webdisplayimproved.config.mode.image");
    }

    private class_2561 aspectText() {
        return class_2561.method_43471(this.keepAspect
                ? "webdisplayimproved.config.aspect.on"
                : "webdisplayimproved.config.aspect.off");
    }

    private class_2561 aliveText() {
        return class_2561.method_43471(this.keepAlive
                ? "webdisplayimproved.config.keepalive.on"
                : "webdisplayimproved.config.keepalive.off");
    }

    private class_2561 volumeText() {
        return class_2561.method_43469("webdisplayimproved.config.volume", Integer.toString(volume));
    }
}

// Stand-in for the game client: its screen, options, level, player, GUI, camera, mouse, window,
// textures and buffers. Opening a screen posts the Forge opening event, which may replace it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public final class Minecraft {
    private static Minecraft instance;

    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final Gui f_91065_ = new Gui();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final MouseHandler f_91067_ = new MouseHandler();
    public HitResult f_91077_;
    private final Window window = new Window(854, 480);
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void m_91152_(Screen screen) {
        // A null screen just clears here; the game opens the title screen when no level is loaded
        // and the death screen for a dead player.
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        // Initialised at the window's pixel size; the game passes the GUI-scaled size.
        if (screen != null) screen.init(this, window.m_85443_(), window.m_85444_());
    }

    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public Window m_91268_() {
        return window;
    }
}

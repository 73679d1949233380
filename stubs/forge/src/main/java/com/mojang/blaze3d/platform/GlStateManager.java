// Stand-in for the game's GlStateManager: the two GL state calls the mod makes, on real OpenGL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _bindTexture(int id) {
        // Binds every time; the game skips a texture already bound.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
    }

    public static void _pixelStore(int name, int value) {
        GL11.glPixelStorei(name, value);
    }
}

// Stand-in for Minecraft's com.mojang.blaze3d.platform.TextureUtil: texture ids and storage, in real OpenGL.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class TextureUtil {
    private TextureUtil() {}

    public static int generateTextureId() {
        return GL11.glGenTextures();
    }

    /** Binds texture {@code id} and allocates a {@code width x height} RGBA level 0 for it. */
    public static void prepareImage(int id, int width, int height) {
        GlStateManager._bindTexture(id);
        // The game also sets the minimum LOD, the maximum LOD and the LOD bias here.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
    }
}

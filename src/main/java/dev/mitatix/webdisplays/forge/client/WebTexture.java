/*
 * Holds a GPU texture that receives browser frames through the FrameSink upload call, which must
 * run on the render thread. If the frame is marked full or its size differs from the last one, the
 * texture is reallocated and the whole buffer uploaded. Otherwise only the dirty rectangle is
 * copied into the existing texture.
 */
package dev.mitatix.webdisplays.forge.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.browser.FrameSink;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class WebTexture extends AbstractTexture implements FrameSink {

    /**
     * Set to -1 until the first upload, so hasImage is false and the first upload always
     * reallocates.
     */
    private int width = -1;
    private int height = -1;

    @Override
    public void m_6704_(ResourceManager resourceManager) {
    }

    public boolean hasImage() {
        return this.width > 0;
    }

    @Override
    public void upload(ByteBuffer pixels, int width, int height, int dirtyX, int dirtyY,
                       int dirtyWidth, int dirtyHeight, boolean fullFrame) {
        RenderSystem.assertOnRenderThreadOrInit();
        int id = m_117963_();
        boolean recreate = fullFrame || width != this.width || height != this.height;
        if (recreate) {
            //Reallocate the texture and upload the whole frame.
            TextureUtil.prepareImage(id, width, height);
            m_117960_(true, false);
            this.width = width;
            this.height = height;
            dirtyX = 0;
            dirtyY = 0;
            dirtyWidth = width;
            dirtyHeight = height;
        } else {
            //Same size: only the dirty region is uploaded.
            GlStateManager._bindTexture(id);
        }
        // The row length is the full frame width, and the skip values point at the dirty
        // rectangle's corner, so pixels is read as a whole frame. For a dirty corner at (10, 20)
        // in an 800-wide frame, reading starts at pixel 20 * 800 + 10.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, width);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, dirtyX);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, dirtyY);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, dirtyX, dirtyY, dirtyWidth, dirtyHeight,
                GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
        // Reset so later uploads by other code do not inherit these offsets.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
    }
}

package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.browser.FrameSink;

import java.nio.ByteBuffer;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * The dynamic GPU texture a WEB screen draws its page onto. It implements {@link FrameSink}: CPU frames
 * are written directly into it via {@code glTexSubImage2D}.
 *
 * <p>The texture is allocated lazily at the first frame's size and reallocated if a frame's size changes.
 * Frames are uploaded as BGRA.
 */
public final class WebTexture extends AbstractTexture implements FrameSink {

    /**
     * -1 means no storage is allocated yet, so hasImage() stays false until the first upload.
     */
    private int width = -1;
    private int height = -1;

    @Override
    public void load(ResourceManager resourceManager) {
        // nothing to load; the first upload allocates the storage on the render thread
    }

    public boolean hasImage() {
        return this.width > 0;
    }

    @Override
    public void upload(ByteBuffer pixels, int frameWidth, int frameHeight, int x, int y, int w, int h,
                       boolean resized) {
        // GL calls are valid only on the render thread.
        RenderSystem.assertOnRenderThreadOrInit();
        int id = this.getId();

        // Reallocate the backing texture when the frame's size changed or a resize is reported,
        // and then upload the whole frame.
        if (resized || frameWidth != this.width || frameHeight != this.height) {
            // Reallocating discards the old contents, so the upload widens to the full frame; a
            // partial dirty rect would leave the rest undefined.
            TextureUtil.prepareImage(id, frameWidth, frameHeight);
            this.setFilter(true, false);
            this.width = frameWidth;
            this.height = frameHeight;
            x = 0;
            y = 0;
            w = frameWidth;
            h = frameHeight;
        } else {
            // prepareImage binds the texture in the other branch, so here it has to be bound
            // explicitly.
            GlStateManager._bindTexture(id);
        }

        // Treat the direct buffer as tightly-packed BGRA rows of the full frame width.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, frameWidth);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, x);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, y);
        // Each BGRA pixel is 4 bytes, so every row is 4-aligned.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);

        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, x, y, w, h, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);

        // Restore the default unpack state so later uploads ignore these settings.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
    }
}

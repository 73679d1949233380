package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.image.DecodedImage;

import java.nio.IntBuffer;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * A {@link net.minecraft.client.renderer.texture.AbstractTexture} backed by a
 * {@link DecodedImage}. Animated images are re-uploaded whenever their frame
 * changes.
 */
public final class ImageTexture extends AbstractTexture {

    private final DecodedImage image;
    private IntBuffer scratch;
    /**
     * -1 means nothing has been uploaded yet. The first update then allocates the GL storage and
     * the buffer.
     */
    private int shownFrame = -1;

    public ImageTexture(DecodedImage image) {
        this.image = image;
    }

    /** The image the texture is built from. */
    public DecodedImage image() {
        return image;
    }

    /** Nothing to load, the content is pushed by {@link #update}. */
    @Override
    public void load(ResourceManager resourceManager) {
    }

    /**
     * Uploads the frame due at {@code timeMillis} to the GL texture, or does
     * nothing if it is already the current one.
     */
    public void update(long timeMillis) {
        // Every GL call below must run on the render thread.
        RenderSystem.assertOnRenderThreadOrInit();
        int frame = image.frameAt(timeMillis);
        if (frame == shownFrame) {
            return;
        }
        int w = image.width();
        int h = image.height();

        if (shownFrame < 0) {
            TextureUtil.prepareImage(getId(), w, h);
            setFilter(true, false);
            // One int per pixel: a 64x32 image takes 2048 ints.
            scratch = BufferUtils.createIntBuffer(w * h);
        } else {
            // glTexSubImage2D writes to the bound texture. prepareImage binds it on the first
            // call, so later calls bind it here.
            GlStateManager._bindTexture(getId());
        }

        scratch.clear();
        scratch.put(image.frame(frame));
        scratch.flip();

        // Other code may leave unpack state set. With these values the buffer is read as tightly
        // packed rows starting at its origin.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        // With BGRA and 8_8_8_8_REV, each int is read as 0xAARRGGBB.
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h,
                GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, scratch);

        shownFrame = frame;
        if (!image.isAnimated()) {
            scratch = null; // static : one upload is enough, release it
        }
    }
}

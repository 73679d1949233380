package dev.mitatix.webdisplays.forge.client;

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
 * Texture backed by a decoded image: re-uploads the frame only when it
 * changes (animation frames advance with wall-clock time). The upload
 * buffer is released once a static image is resident.
 */
public final class ImageTexture extends AbstractTexture {

    private final DecodedImage image;
    private IntBuffer scratch;
    /**
     * -1 means nothing has been uploaded yet, so the first update() allocates texture storage and
     * the upload buffer.
     */
    private int shownFrame = -1;

    public ImageTexture(DecodedImage image) {
        this.image = image;
    }

    public DecodedImage image() {
        return image;
    }

    @Override
    public void m_6704_(ResourceManager resourceManager) {
        // Content arrives with update(); the GL name is created on first upload.
    }

    public void update(long timeMillis) {
        RenderSystem.assertOnRenderThreadOrInit();
        int frame = image.frameAt(timeMillis);
        // An unchanged frame costs no GL work, which is what lets a static image drop its buffer
        // after the first upload.
        if (frame == shownFrame) return;
        int w = image.width();
        int h = image.height();
        if (shownFrame < 0) {
            TextureUtil.prepareImage(m_117963_(), w, h);
            this.m_117960_(true, false);
            // The buffer holds one int per pixel, for example 256×128 gives 32768 ints.
            scratch = BufferUtils.createIntBuffer(w * h);
        } else {
            GlStateManager._bindTexture(m_117963_());
        }
        // Clearing and then flipping sets the limit to exactly one frame of pixels.
        scratch.clear();
        scratch.put(image.frame(frame)).flip();
        // Packed ARGB ints, uploaded as BGRA with the reversed 8-8-8-8 layout.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
        // This resets unpack state that other rendering may have changed, so rows are read tightly
        // packed from offset zero.
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h,
                GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, scratch);
        shownFrame = frame;
        // Static images have a single immutable frame: keep only the GL copy.
        if (!image.isAnimated()) {
            // A static image has one frame, so later calls return at the frame check before
            // scratch is used again.
            scratch = null;
        }
    }
}

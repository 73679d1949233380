/*
 * A GPU texture that receives browser frames through `FrameSink.upload`. When a new texture is
 * requested or the frame size changes, it reallocates storage and uploads the whole frame.
 * Otherwise it binds the texture and replaces only the given sub-rectangle. The `width`/`height`
 * fields record the allocated size and stay -1 until the first upload.
 */
package dev.mitatix.webdisplays.fabric.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.browser.FrameSink;

import java.nio.ByteBuffer;

import net.minecraft.class_1044;
import net.minecraft.class_3300;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * The dynamic texture holding a screen's current browser frame.
 */
public final class WebTexture extends class_1044 implements FrameSink {
  /**
   * -1 marks "nothing allocated yet"; `hasImage` tests `width > 0`.
   */
  private int width = -1;
  private int height = -1;

  @Override
  public void method_4625(class_3300 resourceManager) { /* nothing to load from resources */ }

  public boolean hasImage() {
    return width > 0;
  }

  @Override
  public void upload(ByteBuffer pixels, int frameWidth, int frameHeight, int dstX, int dstY,
                     int updateWidth, int updateHeight, boolean newTexture) {
    // All work here issues GL calls, so it must run on the render thread.
    RenderSystem.assertOnRenderThreadOrInit();
    int id = method_4624();
    // A reallocation discards the requested rectangle and uploads the entire frame from (0, 0).
    if (newTexture || frameWidth != width || frameHeight != height) {
      // Reallocate and upload the whole frame.
      TextureUtil.prepareImage(id, frameWidth, frameHeight);
      // Enables linear filtering without mipmaps on the freshly allocated texture.
      method_4527(true, false);
      width = frameWidth;
      height = frameHeight;
      dstX = 0;
      dstY = 0;
      updateWidth = frameWidth;
      updateHeight = frameHeight;
    } else {
      GlStateManager._bindTexture(id);
    }
    // ROW_LENGTH tells GL that `pixels` holds whole frame rows, and SKIP_PIXELS/SKIP_ROWS pick the
    // dirty rectangle inside it. For an 800-wide frame with dstX 10 and dstY 20, reading starts at
    // pixel 20 * 800 + 10.
    GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, frameWidth);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, dstX);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, dstY);
    GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
    GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, dstX, dstY, updateWidth, updateHeight,
        GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
    // Resets the unpack state so later texture uploads elsewhere read tightly packed data again.
    GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
  }
}

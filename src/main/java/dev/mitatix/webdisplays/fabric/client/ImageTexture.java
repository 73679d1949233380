package dev.mitatix.webdisplays.fabric.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.mitatix.webdisplays.core.image.DecodedImage;

import java.nio.IntBuffer;

import net.minecraft.class_1044;
import net.minecraft.class_3300;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/// The texture of a decoded, possibly animated, image. Frames are
/// copied through one reused buffer and uploaded only when the shown
/// frame changes.
public final class ImageTexture extends class_1044 {
  private final DecodedImage image;
  private       IntBuffer    scratch;
  /**
   * -1 means nothing is on the GPU yet; the first update allocates the texture.
   */
  private       int          shownFrame = -1;
  
  public ImageTexture (DecodedImage image) {
    this.image = image;
  }
  
  public DecodedImage image () {return image;}
  
  /// Nothing to load from resources; the pixels come from the image.
  @Override
  public void method_4625 (class_3300 resourceManager) {
  }
  
  /// Uploads the frame shown at `timeMillis`, only when it is not
  /// already on the GPU. Render thread.
  public void update (long timeMillis) {
    RenderSystem.assertOnRenderThreadOrInit();
    var frame = image.frameAt(timeMillis);
    // An unchanged frame costs no GPU work.
    if (frame == shownFrame) {return;}
    var w = image.width();
    var h = image.height();
    // The first upload sizes the texture and a buffer of one int per pixel, e.g. 2048 ints for 64
    // by 32.
    if (shownFrame < 0) {
      TextureUtil.prepareImage(this.method_4624(), w, h);
      this.method_4527(true, false);
      scratch = BufferUtils.createIntBuffer(w * h);
    } else {
      // Later uploads rebind the texture already allocated.
      GlStateManager._bindTexture(this.method_4624());
    }
    scratch.clear();
    scratch.put(image.frame(frame));
    scratch.flip();
    // Tightly packed rows.
    GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, 0);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, 0);
    GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, 0);
    GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
    // Each int of a frame is one pixel, read as BGRA with the reversed byte order.
    GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, w, h, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, scratch);
    shownFrame = frame;
    // A still image lets the buffer go, the picture is on the GPU now.
    if (!image.isAnimated()) {scratch = null;}
  }
}

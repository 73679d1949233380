// Stand-in for Minecraft's abstract texture (intermediary class_1044): an OpenGL texture id,
// generated on first use, with its filter and its release (real OpenGL through LWJGL).
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import org.lwjgl.opengl.GL11;

public abstract class class_1044 {
  private int glId = -1;

  public int method_4624() {
    if (glId == -1) {
      glId = TextureUtil.generateTextureId();
    }
    return glId;
  }

  public void method_4527(boolean blur, boolean mipmap) {
    GlStateManager._bindTexture(method_4624());
    int min = blur ? (mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR) : (mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
    GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
  }

  public abstract void method_4625(class_3300 resourceManager);

  /** Frees the GL texture. */
  public void close() {
    if (glId != -1) {
      TextureUtil.releaseTextureId(glId);
      glId = -1;
    }
  }
}

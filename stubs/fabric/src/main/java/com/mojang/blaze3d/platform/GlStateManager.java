// Stand-in for Minecraft's GL state manager: the texture calls, straight to OpenGL through LWJGL.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL11;

public final class GlStateManager {
  private GlStateManager() {}

  public static void _bindTexture(int id) {
    RenderSystem.assertOnRenderThreadOrInit();
    // Calls OpenGL every time; Minecraft's version skips the bind when that texture is already the
    // bound one.
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
  }

  public static void _pixelStore(int name, int value) {
    RenderSystem.assertOnRenderThreadOrInit();
    GL11.glPixelStorei(name, value);
  }
}

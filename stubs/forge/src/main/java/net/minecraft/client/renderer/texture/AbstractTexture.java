// Stand-in for the game's AbstractTexture: a GL texture name, made on first use, and its filter.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture {
    private int id = -1;

    public int m_117963_() {
        RenderSystem.assertOnRenderThreadOrInit();
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }

    public void m_117960_(boolean blur, boolean mipmap) {
        GlStateManager._bindTexture(m_117963_());
        int min = blur ? (mipmap ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_LINEAR)
                : (mipmap ? GL11.GL_NEAREST_MIPMAP_LINEAR : GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, blur ? GL11.GL_LINEAR : GL11.GL_NEAREST);
    }

    public abstract void m_6704_(ResourceManager resourceManager) throws IOException;

    /**
     * Releases at once on any thread; the game queues the release to the render thread when called
     * elsewhere.
     */
    public void releaseId() {
        if (id != -1) {
            TextureUtil.releaseTextureId(id);
            id = -1;
        }
    }

    /** The GL name, or -1 when none was made or it was released. */
    public int glId() {
        return id;
    }
}

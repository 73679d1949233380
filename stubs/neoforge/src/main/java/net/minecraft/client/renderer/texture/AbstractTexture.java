// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (official names): a GL texture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;

import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

public abstract class AbstractTexture {
    protected int id = -1;

    public abstract void load(ResourceManager resourceManager);

    public int getId() {
        if (id == -1) {
            id = TextureUtil.generateTextureId();
        }
        return id;
    }

    public void releaseId() {
        if (id != -1) {
            GL11.glDeleteTextures(id);
            id = -1;
        }
    }

    /**
     * The mipmap flag is ignored here, while the game picks a mipmapped minifying filter when it
     * is set.
     */
    public void setFilter(boolean blur, boolean mipmap) {
        GlStateManager._bindTexture(getId());
        int filter = blur ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
    }
}

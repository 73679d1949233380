// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (official names): textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final ResourceManager resources = new ResourceManager() {};

    public void register(ResourceLocation location, AbstractTexture texture) {
        texture.load(resources);
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) {
            old.releaseId();
        }
    }

    public void release(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) {
            texture.releaseId();
        }
    }

    /**
     * Gives null for an unregistered location here, while the game registers and loads a new
     * texture instead.
     */
    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }

    public int size() {
        return textures.size();
    }
}

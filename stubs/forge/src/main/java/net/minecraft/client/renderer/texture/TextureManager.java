// Stand-in for the game's TextureManager: textures by location, loaded on register, freed on release.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TextureManager {
    private static final ResourceManager RESOURCES = new ResourceManager() {};

    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        // A failed load throws here; the game logs it and registers the missing texture instead.
        try {
            texture.m_6704_(RESOURCES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AbstractTexture old = textures.put(location, texture);
        if (old != null && old != texture) old.releaseId();
    }

    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.releaseId();
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.get(location);
    }

    public Map<ResourceLocation, AbstractTexture> textures() {
        return textures;
    }
}

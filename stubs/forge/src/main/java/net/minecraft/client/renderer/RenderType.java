// Stand-in for the game's RenderType: a named way to draw, with its texture if any.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_269058_() {
        return new RenderType("color", null);
    }

    public static RenderType m_110497_(ResourceLocation texture) {
        return new RenderType("textured", texture);
    }

    public static RenderType m_110504_() {
        return new RenderType("lines", null);
    }
}

// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (official names): a draw state, by name and
// texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, ResourceLocation texture) {
    public static RenderType text(ResourceLocation texture) {
        return new RenderType("text", texture);
    }

    public static RenderType textBackground() {
        return new RenderType("text_background", null);
    }

    public static RenderType lines() {
        return new RenderType("lines", null);
    }
}

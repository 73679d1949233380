// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (official names).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with; the mod's renderer reads nothing from it. */
    class Context {}
}

// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (official names): an id inside a registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/**
 * A record compared by value, while the game interns its keys.
 */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "root"), name);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location(), location);
    }
}

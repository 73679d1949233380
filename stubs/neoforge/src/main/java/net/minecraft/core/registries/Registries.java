// Stand-in for Minecraft's net.minecraft.core.registries.Registries (official names): the registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Only two registry keys exist here, unlike the game's many.
 */
public final class Registries {
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "entity_type"));
    public static final ResourceKey<Registry<Item>> ITEM =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "item"));

    private Registries() {}
}

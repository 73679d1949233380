// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (official names): the game's registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Only the entity type and item registries exist here.
 */
public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    private BuiltInRegistries() {}
}

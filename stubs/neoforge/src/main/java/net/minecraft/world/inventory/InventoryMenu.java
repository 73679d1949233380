// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (official names): the block atlas id.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public final class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

    private InventoryMenu() {}
}

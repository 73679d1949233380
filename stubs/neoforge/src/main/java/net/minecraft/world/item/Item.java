// Stand-in for Minecraft's net.minecraft.world.item.Item (official names): an item and its use on a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    public Item(Properties properties) {
    }

    /**
     * Always false here; Minecraft's is true for enchanted stacks.
     */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Inventories are not played here, so the stack size is not kept. */
    public static class Properties {
        public Properties stacksTo(int size) {
            return this;
        }
    }
}

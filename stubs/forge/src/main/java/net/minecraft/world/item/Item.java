// Stand-in for the game's Item: properties, foil and use on a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public boolean m_5812_(ItemStack stack) {
        // Always false; the game's default is true for an enchanted stack.
        return false;
    }

    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private int maxStackSize = 64;

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }
    }
}

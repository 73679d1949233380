// Stand-in for the game's ItemStack: the item held.
package net.minecraft.world.item;

public final class ItemStack {
    /**
     * The game's EMPTY holds air, not null.
     */
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item m_41720_() {
        return item;
    }
}

// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (official names): an item in a hand.
package net.minecraft.world.item;

public final class ItemStack {
    /**
     * getItem on EMPTY gives null here; Minecraft gives air.
     */
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}

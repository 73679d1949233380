// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (official names): the items a tab shows.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    public final List<Item> displayItems = new ArrayList<>();
}

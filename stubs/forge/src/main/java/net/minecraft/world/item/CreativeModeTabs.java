// Stand-in for the game's CreativeModeTabs: the key of the tab the mod fills.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /**
     * Plain location here, typed key in the game.
     */
    public static final ResourceLocation f_256869_ = new ResourceLocation("minecraft", "tools_and_utilities");

    private CreativeModeTabs() {}
}

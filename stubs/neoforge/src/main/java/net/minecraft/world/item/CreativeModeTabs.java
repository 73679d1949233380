// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs (official names): the tab keys, and the
// tabs themselves.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> TAB_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");
    /**
     * Only two tabs, each a fixed empty instance; Minecraft has many more.
     */
    public static final Map<ResourceKey<CreativeModeTab>, CreativeModeTab> TABS =
            Map.of(BUILDING_BLOCKS, new CreativeModeTab(), TOOLS_AND_UTILITIES, new CreativeModeTab());

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(TAB_REGISTRY, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}

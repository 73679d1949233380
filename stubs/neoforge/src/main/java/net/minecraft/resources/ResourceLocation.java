// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation (official names): a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * No character checks here, unlike the game.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (official names): nothing the mod
// reads from it.
package net.minecraft.server.packs.resources;

public interface ResourceManager {}

// Stand-in for the game's ResourceManager: handed to textures when they load.
package net.minecraft.server.packs.resources;

/**
 * Empty here; the game's can fetch resources.
 */
public interface ResourceManager {
}

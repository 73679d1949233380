// Stand-in for the game's Packet: a message to a listener of the given side.
package net.minecraft.network.protocol;

/**
 * No write or handle methods, unlike the game's Packet.
 */
public interface Packet<T> {
}

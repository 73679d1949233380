// Stand-in for the game's ClientGamePacketListener: the client side of a game connection.
package net.minecraft.network.protocol.game;

/**
 * Empty here; the game's declares the packet handlers.
 */
public interface ClientGamePacketListener {
}

// Stand-in for the game's client-to-server connection: the server and the player it speaks for.
package net.minecraft.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record Connection(MinecraftServer server, ServerPlayer player) {
}

// Stand-in for the game's LocalPlayer: the client's own player and its connection to the server.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public final class LocalPlayer extends Player {
    public final Connection connection;

    public LocalPlayer(ClientLevel level, UUID uuid, Connection connection) {
        super(level, uuid);
        this.connection = connection;
    }
}

// Stand-in for the game's ServerPlayer: the server copy of a player, with its permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, UUID uuid, int permissionLevel) {
        super(level, uuid);
        this.permissionLevel = permissionLevel;
    }

    public boolean m_20310_(int level) {
        // Fixed at creation; the game reads the operator list.
        return permissionLevel >= level;
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (official names): a connected player on the
// server, with its permission level (2 and up is an operator).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, UUID id, int permissionLevel) {
        super(level, id);
        this.permissionLevel = permissionLevel;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }
}

// Stand-in for the game's ClientboundAddEntityPacket: the type, id, UUID and position of a new entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no velocity, rotation or extra data, all of which the game's packet also carries.
 */
public final class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final EntityType<?> type;
    private final int id;
    private final UUID uuid;
    private final Vec3 position;

    public ClientboundAddEntityPacket(Entity entity) {
        this.type = entity.getType();
        this.id = entity.m_19879_();
        this.uuid = entity.m_20148_();
        this.position = entity.m_20182_();
    }

    public EntityType<?> type() {
        return type;
    }

    public int id() {
        return id;
    }

    public UUID uuid() {
        return uuid;
    }

    public Vec3 position() {
        return position;
    }
}

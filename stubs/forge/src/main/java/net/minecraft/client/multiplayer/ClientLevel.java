// Stand-in for the game's ClientLevel: the client copies of the entities the server sent.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    public Iterable<Entity> m_104735_() {
        return List.copyOf(entities());
    }

    public void addEntity(ClientboundAddEntityPacket packet, List<SynchedEntityData.DataValue> data) {
        Entity e = packet.type().create(this);
        e.setId(packet.id());
        e.setUUID(packet.uuid());
        e.m_6034_(packet.position().f_82479_, packet.position().f_82480_, packet.position().f_82481_);
        m_7967_(e);
        e.getEntityData().assignValues(data);
    }

    public void setEntityData(int id, List<SynchedEntityData.DataValue> data) {
        Entity e = m_6815_(id);
        if (e != null) e.getEntityData().assignValues(data);
    }
}

// Stand-in for the game's ServerLevel: ticks its entities and sends the watching client levels
// new entities (with all their synched data), changed data and removals.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ServerLevel extends Level {
    private final List<ClientLevel> watchers = new ArrayList<>();
    private final Set<Integer> sent = new HashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        server.addLevel(this);
    }

    public void addWatcher(ClientLevel client) {
        watchers.add(client);
    }

    public void tick() {
        // Every watcher gets every entity at any distance; the game sends one only to players
        // within its tracking range.
        for (Entity e : new ArrayList<>(entities())) {
            if (!e.isRemoved()) e.m_8119_();
            // Players are never sent to clients here, unlike the game.
            if (e instanceof Player) continue;
            if (e.isRemoved()) {
                removeEntity(e.m_19879_());
                sent.remove(e.m_19879_());
                for (ClientLevel c : watchers) c.removeEntity(e.m_19879_());
            } else if (sent.add(e.m_19879_())) {
                ClientboundAddEntityPacket packet = (ClientboundAddEntityPacket) e.m_5654_();
                List<SynchedEntityData.DataValue> all = e.getEntityData().getAll();
                e.getEntityData().packDirty();
                for (ClientLevel c : watchers) c.addEntity(packet, all);
            } else {
                List<SynchedEntityData.DataValue> dirty = e.getEntityData().packDirty();
                if (!dirty.isEmpty()) for (ClientLevel c : watchers) c.setEntityData(e.m_19879_(), dirty);
            }
        }
    }
}

// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (official names): the server's world. Each tick
// ticks its entities and sends them to the client levels watching it: new entities (all synched values), dirty
// synched values, positions and removals.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The game tracks entities per player through chunk tracking and sends them as packets. This stub
 * instead copies positions and synched values straight into every watching client level on each
 * tick, with no range limit.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ClientLevel> watchers = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void addWatcher(ClientLevel level) {
        watchers.add(level);
    }

    public void removeWatcher(ClientLevel level) {
        watchers.remove(level);
    }

    public void tick() {
        Map<Integer, List<SynchedEntityData.DataValue<?>>> dirty = new HashMap<>();
        for (Entity e : getAllEntities()) {
            e.tick();
            dirty.put(e.getId(), e.getEntityData().pack(false));
        }
        for (ClientLevel client : watchers) {
            for (Entity e : getAllEntities()) {
                Entity copy = client.getEntity(e.getId());
                List<SynchedEntityData.DataValue<?>> values = dirty.get(e.getId());
                if (copy == null) {
                    copy = e.getType().create(client);
                    copy.setId(e.getId());
                    values = e.getEntityData().pack(true);
                    client.addFreshEntity(copy);
                }
                copy.setPos(e.position().x, e.position().y, e.position().z);
                copy.getEntityData().assignValues(values);
            }
            for (Entity copy : client.getAllEntities()) {
                if (getEntity(copy.getId()) == null) {
                    client.removeEntity(copy);
                }
            }
        }
    }
}

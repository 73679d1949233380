// Stand-in for the game's Level: the side it runs on and the entities it holds, by id.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public final boolean f_46443_;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_7967_(Entity entity) {
        // Always true, replacing any entity with that id; the game's server refuses a duplicate
        // UUID.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) found.add(type.cast(e));
        }
        return found;
    }

    public Collection<Entity> entities() {
        return entities.values();
    }

    public void removeEntity(int id) {
        entities.remove(id);
    }
}

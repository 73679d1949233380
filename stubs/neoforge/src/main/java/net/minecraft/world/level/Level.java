// Stand-in for Minecraft's net.minecraft.world.level.Level (official names): the entities of one world side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public final boolean isClientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    /**
     * Always true here, and a repeated id replaces the old entity; Minecraft's server level
     * refuses an entity whose UUID is already present.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** A copy, so callers may add or remove entities while walking it. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                out.add(type.cast(e));
            }
        }
        return out;
    }
}

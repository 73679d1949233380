// Stand-in for the game's SynchedEntityData: an entity's synched values, which the server sends
// (all of them at spawn, then the changed ones) to the client copy, whose update hook they call.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final Entity owner;
    private final Map<Integer, Item<?>> items = new TreeMap<>();

    public SynchedEntityData(Entity owner) {
        this.owner = owner;
    }

    /** A value sent to the other side. */
    public record DataValue(EntityDataAccessor<?> accessor, Object value) {}

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue pack() {
            return new DataValue(accessor, accessor.serializer().copy(value));
        }
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner,
                                                                  EntityDataSerializer<T> serializer) {
        // Ids count from 0 per exact class and ignore those a superclass defined, so a subclass
        // starts at 0; the game continues after the superclass ids and throws past 254.
        int id = NEXT_IDS.merge(owner, 1, Integer::sum) - 1;
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        // A repeated id silently replaces the item here; the game throws on a duplicate.
        items.put(accessor.id(), new Item<>(accessor, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return ((Item<T>) items.get(accessor.id())).value;
    }

    @SuppressWarnings("unchecked")
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        Item<T> item = (Item<T>) items.get(accessor.id());
        if (!Objects.equals(item.value, value)) {
            item.value = value;
            item.dirty = true;
            owner.m_7350_(accessor);
        }
    }

    /** The changed values, now marked clean. */
    public List<DataValue> packDirty() {
        List<DataValue> out = new ArrayList<>();
        for (Item<?> item : items.values()) {
            if (item.dirty) {
                item.dirty = false;
                out.add(item.pack());
            }
        }
        return out;
    }

    public List<DataValue> getAll() {
        List<DataValue> out = new ArrayList<>();
        for (Item<?> item : items.values()) out.add(item.pack());
        return out;
    }

    /** The client side takes the values it received and calls the entity's update hook for each. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue> values) {
        for (DataValue v : values) {
            ((Item<Object>) items.get(v.accessor().id())).value = v.value();
            owner.m_7350_(v.accessor());
        }
    }
}

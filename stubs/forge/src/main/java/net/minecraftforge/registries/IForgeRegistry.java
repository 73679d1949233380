// Stand-in for a Forge registry: values by id, in registration order.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * This is a class here, while Forge's IForgeRegistry is an interface.
 */
public final class IForgeRegistry<T> {
    private final String name;
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    IForgeRegistry(String name) {
        this.name = name;
    }

    public void register(ResourceLocation id, T value) {
        if (values.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate " + name + " id " + id);
    }

    public T getValue(ResourceLocation id) {
        return values.get(id);
    }

    public Map<ResourceLocation, T> entries() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}

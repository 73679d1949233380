// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent: registration into one registry, on the
// mod bus.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    /**
     * This stub returns the created entry, or null when the key names another registry, while
     * NeoForge's register returns nothing.
     */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation id, Supplier<T> value) {
        if (!key.equals(registry.key())) {
            return null;
        }
        T entry = value.get();
        ((Registry<T>) registry).register(id, entry);
        return entry;
    }
}

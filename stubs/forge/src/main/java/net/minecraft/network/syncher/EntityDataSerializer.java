// Stand-in for the game's EntityDataSerializer: how a synched value is copied for the other side.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /**
     * Only copy here; the game's serializer also writes and reads the value.
     */
    T copy(T value);
}

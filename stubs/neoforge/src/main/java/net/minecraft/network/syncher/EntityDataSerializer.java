// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (official names): how a synched value
// is copied when it is sent to a client.
package net.minecraft.network.syncher;

@FunctionalInterface
public interface EntityDataSerializer<T> {
    T copy(T value);
}

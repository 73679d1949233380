// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (official names): a synched field's id.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}

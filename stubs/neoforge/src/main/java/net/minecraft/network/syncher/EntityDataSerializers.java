// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (official names).
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

/**
 * Only the compound tag serializer.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = CompoundTag::copy;

    private EntityDataSerializers() {}
}

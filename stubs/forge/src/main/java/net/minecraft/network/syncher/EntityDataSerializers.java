// Stand-in for the game's EntityDataSerializers: the compound tag serializer the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<CompoundTag> f_135042_ = CompoundTag::copy;

    private EntityDataSerializers() {}
}

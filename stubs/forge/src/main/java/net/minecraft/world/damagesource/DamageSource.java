// Stand-in for the game's DamageSource: the entity causing the damage, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public final class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity m_7639_() {
        return entity;
    }
}

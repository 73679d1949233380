// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (official names): an entity factory and its size.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final String name;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, String name, float width, float height) {
        this.factory = factory;
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    float width() {
        return width;
    }

    float height() {
        return height;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * The category is dropped here, while the game's type keeps it.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * This method and the next two change nothing here, while the game's type stores tracking
         * range, update interval and fire immunity.
         */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public Builder<T> fireImmune() {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, name, width, height);
        }
    }
}

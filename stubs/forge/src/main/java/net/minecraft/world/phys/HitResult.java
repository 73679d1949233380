// Stand-in for the game's HitResult: what the crosshair targets.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * The game also has MISS and ENTITY.
     */
    public enum Type { BLOCK }

    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 m_82450_() {
        return location;
    }

    public abstract Type m_6662_();
}

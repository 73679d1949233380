// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (official names): what the crosshair aims at.
package net.minecraft.world.phys;

public abstract class HitResult {
    /**
     * Minecraft also has MISS and ENTITY.
     */
    public enum Type { BLOCK }

    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();
}

// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (official names): a point on a block face.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;

    public BlockHitResult(Vec3 location, Direction direction) {
        super(location);
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * Always BLOCK here; Minecraft's gives MISS for a miss result.
     */
    @Override
    public Type getType() {
        return Type.BLOCK;
    }
}

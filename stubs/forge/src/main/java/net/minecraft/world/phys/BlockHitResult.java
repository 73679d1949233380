// Stand-in for the game's BlockHitResult: a block face hit at a point.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/**
 * No block position or miss flag, unlike the game's.
 */
public final class BlockHitResult extends HitResult {
    private final Direction direction;

    public BlockHitResult(Vec3 location, Direction direction) {
        super(location);
        this.direction = direction;
    }

    public Direction m_82434_() {
        return direction;
    }

    @Override
    public Type m_6662_() {
        return Type.BLOCK;
    }
}

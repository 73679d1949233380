// Stand-in for the game's UseOnContext: who used an item on which block face, where.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike the game's UseOnContext, this stub keeps no hand or item stack.
 */
public final class UseOnContext {
    private final Level level;
    private final Player player;
    private final BlockHitResult hit;

    public UseOnContext(Level level, Player player, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.hit = hit;
    }

    public Level m_43725_() {
        return level;
    }

    public Player m_43723_() {
        return player;
    }

    public Vec3 m_43720_() {
        return hit.m_82450_();
    }

    public Direction m_43719_() {
        return hit.m_82434_();
    }
}

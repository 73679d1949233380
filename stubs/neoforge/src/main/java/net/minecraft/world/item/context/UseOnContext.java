// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext (official names): an item used on a face.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private final Player player;
    private final BlockHitResult hit;

    /**
     * The hand is dropped here; Minecraft's context keeps it for getHand.
     */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hit = hit;
    }

    public Level getLevel() {
        return player.level();
    }

    public Player getPlayer() {
        return player;
    }

    public Vec3 getClickLocation() {
        return hit.getLocation();
    }

    public Direction getClickedFace() {
        return hit.getDirection();
    }
}

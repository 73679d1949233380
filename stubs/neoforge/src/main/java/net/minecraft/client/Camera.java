// Stand-in for Minecraft's net.minecraft.client.Camera (official names): the eye position and look direction.
package net.minecraft.client;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Vector3f look = new Vector3f(0, 0, 1);

    /** First person: at the player's eyes, looking where the player looks. */
    public void setup(Player player) {
        // Fixed partial tick 1, where the game interpolates per frame.
        position = player.getEyePosition(1.0F);
        Vec3 v = player.getViewVector(1.0F);
        look = new Vector3f((float) v.x, (float) v.y, (float) v.z);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return look;
    }
}

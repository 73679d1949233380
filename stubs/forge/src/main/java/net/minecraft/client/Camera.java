// Stand-in for the game's Camera: it follows the local player's eyes.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class Camera {
    public Vec3 m_90583_() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Taken from the player's eyes at each call; the game keeps a position set up each frame.
        return p == null ? Vec3.f_82478_ : p.m_20299_(1f);
    }

    public Vector3f m_253058_() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        Vec3 v = p == null ? new Vec3(0, 0, 1) : p.m_20252_(1f);
        return new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
    }
}

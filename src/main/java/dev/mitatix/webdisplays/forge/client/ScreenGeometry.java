/*
 * Holds the geometry shared by drawing and hit-testing a screen. rotation turns the local frame,
 * in which the quad lies in the XY plane facing +Z, onto a block facing. displayedHalfSize shrinks
 * the quad to fit an image's aspect ratio. intersect casts a ray against the rotated quad and
 * turns the hit into texture coordinates.
 */
package dev.mitatix.webdisplays.forge.client;

import com.mojang.math.Axis;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ScreenGeometry {

    private ScreenGeometry() {}

    //Turns the local frame, whose quad faces +Z, onto the given facing.
    public static Quaternionf rotation(Direction facing) {
        return switch (facing) {
            case NORTH -> Axis.f_252436_.m_252977_(180f);
            case EAST -> Axis.f_252436_.m_252977_(90f);
            case WEST -> Axis.f_252436_.m_252977_(-90f);
            case UP -> Axis.f_252529_.m_252977_(-90f);
            case DOWN -> Axis.f_252529_.m_252977_(90f);
            // The one remaining facing, SOUTH, already matches +Z and gets the identity rotation.
            default -> new Quaternionf();
        };
    }

    public static float[] displayedHalfSize(ScreenState state, int imageWidth, int imageHeight) {
        float halfW = state.width() / 2f;
        float halfH = state.height() / 2f;
        // With the flag off, or with a non-positive image dimension, the full screen half-size is
        // kept. Otherwise the image is letterboxed. On a 4 by 2 screen (aspect 2), a 1920 by 1080
        // image (aspect about 1.78) keeps halfH at 1 and gets a halfW of about 1.78.
        if (state.keepAspectRatio() && imageWidth > 0 && imageHeight > 0) {
            float screenAspect = state.width() / state.height();
            float imageAspect = (float) imageWidth / imageHeight;
            if (imageAspect > screenAspect) {
                halfH = halfW / imageAspect;
            } else {
                halfW = halfH * imageAspect;
            }
        }
        return new float[] { halfW, halfH };
    }

    //Returns {u, v, t}: texture coordinates of the hit (v grows downwards) and the ray distance, or null on a miss.
    public static double[] intersect(Vec3 origin, Vec3 direction, Vec3 center, Direction facing,
                                     float halfWidth, float halfHeight, double maxDistance) {
        Quaternionf rot = rotation(facing);
        // The facing rotation applied to the local Z, X and Y axes gives the quad's normal, right
        // and up directions in world space.
        Vector3f fn = rot.transform(new Vector3f(0f, 0f, 1f));
        Vector3f rf = rot.transform(new Vector3f(1f, 0f, 0f));
        Vector3f uf = rot.transform(new Vector3f(0f, 1f, 0f));
        Vec3 normal = new Vec3(fn.x(), fn.y(), fn.z());

        double denom = normal.m_82526_(direction);
        // Rays parallel to the plane, or reaching it from behind, are rejected, so only the front
        // face can be hit.
        if (denom > -1.0e-6) {
            return null;
        }
        // Distance along the ray to the plane. Results behind the origin or beyond maxDistance
        // count as a miss.
        double t = center.m_82546_(origin).m_82526_(normal) / denom;
        if (t <= 0.0 || t > maxDistance) {
            return null;
        }
        Vec3 hit = origin.m_82549_(direction.m_82490_(t));
        Vec3 rel = hit.m_82546_(center);
        double lx = rel.f_82479_ * rf.x() + rel.f_82480_ * rf.y() + rel.f_82481_ * rf.z();
        double ly = rel.f_82479_ * uf.x() + rel.f_82480_ * uf.y() + rel.f_82481_ * uf.z();
        if (Math.abs(lx) > halfWidth || Math.abs(ly) > halfHeight) {
            return null;
        }
        // Local coordinates map from [-half, half] to [0, 1]. With halfWidth 2 and lx 1, u is
        // 0.75; a hit on the top edge gives v = 0.
        double u = (lx + halfWidth) / (2.0 * halfWidth);
        double v = (halfHeight - ly) / (2.0 * halfHeight);
        return new double[] { u, v, t };
    }
}

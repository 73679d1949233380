package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.math.Axis;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pure rotation, size and ray-plane math for a wall-mounted quad. The renderer applies {@link #rotation}
 * to place the quad, and {@link #intersect} converts a ray hit to UV.
 */
public final class ScreenGeometry {

    private ScreenGeometry() {}

    /**
     * The rotation that turns the quad's local frame (local +Z out of the face, local +X along the screen's
     * horizontal, local +Y up) onto the facing.
     */
    public static Quaternionf rotation(Direction facing) {
        // SOUTH falls to the identity, because local +Z already points south. For example, EAST
        // turns +Z by 90° about Y onto +X, and UP turns +Z by -90° about X onto +Y.
        return switch (facing) {
            case NORTH -> Axis.YP.rotationDegrees(180f);
            case EAST -> Axis.YP.rotationDegrees(90f);
            case WEST -> Axis.YP.rotationDegrees(-90f);
            case UP -> Axis.XP.rotationDegrees(-90f);
            case DOWN -> Axis.XP.rotationDegrees(90f);
            default -> new Quaternionf();
        };
    }

    /**
     * The displayed half-extents {@code {halfWidth, halfHeight}} of the quad. With aspect-preserve on, the
     * image is letterboxed inside the screen bounds so it draws undistorted; with it off, or with no image
     * size, the image is stretched to fill the full bounds.
     */
    public static float[] displayedHalfSize(ScreenState state, int imageWidth, int imageHeight) {
        float hw = state.width() / 2f;
        float hh = state.height() / 2f;
        // The size guard avoids dividing by zero when the image size is unknown. Example: a 4x2
        // screen (ratio 2) showing a 1920x1080 image (ratio about 1.78) takes the taller branch,
        // so hh=1 and hw≈1.78 instead of 2.
        if (state.keepAspectRatio() && imageWidth > 0 && imageHeight > 0) {
            float screenRatio = state.width() / state.height();
            float imageRatio = (float) imageWidth / imageHeight;
            if (imageRatio > screenRatio) {
                // wider image: the full width spans, so the height letterboxes
                hh = hw / imageRatio;
            } else {
                // taller image: the full height spans, so the width letterboxes
                hw = hh * imageRatio;
            }
        }
        return new float[]{hw, hh};
    }

    /**
     * Intersect a ray with this screen's quad. Returns the {@code {u, v, t}} of the hit, or {@code null}
     * when the ray is parallel, facing away, behind the origin, beyond {@code maxDistance}, or off the quad.
     * {@code u}/{@code v} are 0..1 with {@code v} 0 at the top and 1 at the bottom.
     */
    public static double[] intersect(Vec3 origin, Vec3 direction, Vec3 center, Direction facing,
                                     float halfWidth, float halfHeight, double maxDistance) {
        Quaternionf rot = rotation(facing);
        Vector3f nf = rot.transform(new Vector3f(0, 0, 1));
        Vector3f rf = rot.transform(new Vector3f(1, 0, 0));
        Vector3f uf = rot.transform(new Vector3f(0, 1, 0));
        Vec3 normal = new Vec3(nf.x(), nf.y(), nf.z());

        double denom = normal.dot(direction);
        // Only rays moving against the normal hit, which means front-face hits only. The 1e-6
        // margin also rejects near-parallel rays, where t would become huge.
        if (denom > -1e-6) {
            return null; // parallel to the plane, or facing away
        }
        // t is measured in multiples of direction's length, so maxDistance is a true distance only
        // when direction is a unit vector.
        double t = center.subtract(origin).dot(normal) / denom;
        if (t <= 0 || t > maxDistance) {
            return null;
        }
        Vec3 local = origin.add(direction.scale(t)).subtract(center);
        // The rotated axes are orthonormal, so these dot products give the hit point's local x and
        // y on the quad.
        double x = local.x * rf.x() + local.y * rf.y() + local.z * rf.z();
        double y = local.x * uf.x() + local.y * uf.y() + local.z * uf.z();
        if (Math.abs(x) > halfWidth || Math.abs(y) > halfHeight) {
            return null;
        }
        double u = (x + halfWidth) / (2 * halfWidth);
        // y points up but v grows downward; for example, y=+halfHeight gives v=0 and y=-halfHeight
        // gives v=1.
        double v = (halfHeight - y) / (2 * halfHeight);
        return new double[]{u, v, t};
    }
}

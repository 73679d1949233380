package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.screen.ScreenState;

import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_7833;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Geometry of the screen quad, used for hit tests against the displayed
 * image.
 */
public final class ScreenGeometry {
    private ScreenGeometry() {
    }

    /** Rotation framing the screen quad for the given facing. */
    public static Quaternionf rotation(class_2350 facing) {
        // Any other facing uses the identity rotation.
        return switch (facing) {
            case field_11043 -> class_7833.field_40716.rotationDegrees(180);
            case field_11034 -> class_7833.field_40716.rotationDegrees(90);
            case field_11039 -> class_7833.field_40716.rotationDegrees(-90);
            case field_11036 -> class_7833.field_40714.rotationDegrees(-90);
            case field_11033 -> class_7833.field_40714.rotationDegrees(90);
            default -> new Quaternionf();
        };
    }

    /**
     * Half size of the quad actually displayed on screen, in blocks. When
     * the screen keeps its aspect ratio AND its image is known, the
     * uniform FIT scale centers a smaller rectangle inside the block
     * footprint: 10x10 blocks framing a 4:3 page shows 10 wide and 7.5
     * tall, with 1.25-block letterbox bands.
     */
    public static float[] displayedHalfSize(ScreenState state, int imageWidth, int imageHeight) {
        float hw = state.width() / 2f;
        float hh = state.height() / 2f;
        if (state.keepAspectRatio() && imageWidth > 0 && imageHeight > 0) {
            float screenRatio = state.width() / state.height();
            float imageRatio = (float) imageWidth / imageHeight;
            // A wider image limits the height. On 10x10 blocks a 16:9 page gets a half height of 5
            // / 1.78 = 2.81.
            if (imageRatio > screenRatio) {
                hh = hw / imageRatio;
            } else {
                hw = hh * imageRatio;
            }
        }
        return new float[]{hw, hh};
    }

    /**
     * (u, v, distance) where the ray from origin along direction hits
     * the quad on the facing plane, u/v in [0,1] from the top-left
     * corner; null when it misses (or is farther than maxDistance).
     * Pass the sizes from {@link #displayedHalfSize} so aspect-preserved
     * screens only receive clicks on the part actually drawn.
     */
    public static double[] intersect(class_243 origin, class_243 direction,
                                     class_243 center, class_2350 facing,
                                     float halfWidth, float halfHeight,
                                     double maxDistance) {
        Quaternionf rot = rotation(facing);
        Vector3f nf = rot.transform(new Vector3f(0, 0, 1));
        Vector3f rf = rot.transform(new Vector3f(1, 0, 0));
        Vector3f uf = rot.transform(new Vector3f(0, 1, 0));
        class_243 normal = new class_243(nf.x(), nf.y(), nf.z());
        double denom = normal.method_1026(direction);
        // A non-negative denominator means the ray runs parallel or away from the front. The small
        // tolerance also drops grazing rays.
        if (denom > -1.0e-6) {
            return null; // parallel or seen from behind
        }
        // Distance along the ray to the plane, in multiples of the direction's length.
        double t = center.method_1020(origin).method_1026(normal) / denom;
        // Hits at or behind the origin are rejected.
        if (t <= 0 || t > maxDistance) {
            return null;
        }
        class_243 local = origin.method_1019(direction.method_1021(t)).method_1020(center);
        double x = local.field_1352 * rf.x() + local.field_1351 * rf.y() + local.field_1350 * rf.z();
        double y = local.field_1352 * uf.x() + local.field_1351 * uf.y() + local.field_1350 * uf.z();
        if (Math.abs(x) > halfWidth || Math.abs(y) > halfHeight) {
            return null;
        }
        // With a half width of 5, x = -5 gives u = 0 and x = 2.5 gives u = 0.75. y = halfHeight
        // gives v = 0, the top edge.
        return new double[]{(x + halfWidth) / (2 * halfWidth), (halfHeight - y) / (2 * halfHeight), t};
    }
}

// Stand-in for the game's LevelRenderer: a box outline given to a line buffer as its 12 edges.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class LevelRenderer {
    private LevelRenderer() {}

    public static void m_109646_(PoseStack poseStack, VertexConsumer lines, AABB box,
                                 float r, float g, float b, float a) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        double[][] c = {{box.minX, box.maxX}, {box.minY, box.maxY}, {box.minZ, box.maxZ}};
        for (int corner = 0; corner < 8; corner++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((corner & bit) != 0) continue;
                for (int end : new int[] {corner, corner | bit}) {
                    // Vertices get only position and colour here; the game also gives each line
                    // vertex its normal.
                    lines.m_252986_(pose, (float) c[0][end & 1], (float) c[1][(end >> 1) & 1], (float) c[2][(end >> 2) & 1])
                            .m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
                    lines.m_5752_();
                }
            }
        }
    }
}

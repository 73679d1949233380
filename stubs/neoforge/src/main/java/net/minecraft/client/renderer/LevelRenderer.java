// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (official names): the box outline helper,
// which hands the 12 edges of a box to the consumer as line vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class LevelRenderer {
    private LevelRenderer() {}

    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        Matrix4f pose = poseStack.last().pose();
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        // corner i has x = bit 0, y = bit 1, z = bit 2; an edge joins corners one bit apart
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) {
                    for (int c : new int[] {i, i | bit}) {
                        // No normals are set, while the game gives each line vertex its edge
                        // direction as a normal, which the lines render type needs.
                        consumer.addVertex(pose, (float) xs[c & 1], (float) ys[(c >> 1) & 1], (float) zs[(c >> 2) & 1])
                                .setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
                    }
                }
            }
        }
    }
}

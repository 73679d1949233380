/*
 * Client-side preview for two-click placement. Clicks alternate between fixing a first corner with
 * its face and clearing it. While a corner is fixed and the placer item is in the main hand,
 * render draws a thin line box from that corner to the aimed point. The static fields are shared
 * by onClick, clear and render.
 */
package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mitatix.webdisplays.neoforge.item.ScreenPlacerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Apercu du placement etendu : fige le premier coin et affiche le cadre en
 * temps reel jusqu'au point vise.
 */
public final class PlacerPreview {

    /**
     * null means no preview is active. firstFace is always set and cleared together with it.
     */
    private static Vec3 firstCorner;
    private static Direction firstFace;

    private PlacerPreview() {
    }

    /**
     * Odd clicks store the exact hit point and face; even clicks drop them.
     */
    static void onClick(Vec3 hit, Direction face) {
        if (firstCorner == null) {
            firstCorner = hit;
            firstFace = face;
        } else {
            // Second corner : the preview is reset.
            firstCorner = null;
            firstFace = null;
        }
    }

    static void clear() {
        firstCorner = null;
        firstFace = null;
    }

    static void render(PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 camera) {
        Minecraft mc = Minecraft.getInstance();
        if (firstCorner == null || mc.player == null)
            return;
        // Only while the placer item is held.
        if (!(mc.player.getMainHandItem().getItem() instanceof ScreenPlacerItem))
            return;

        // Without a block hit on the same face, the second corner stays equal to the first, giving
        // a box flat in every axis except the padded one.
        Vec3 second = firstCorner;
        // Red when valid; green is raised to 0.6 when another face is aimed at, and the box then
        // collapses to the first corner.
        float r = 1f, g = 0.2f, b = 0.2f;
        var hit = mc.hitResult;
        if (hit instanceof BlockHitResult bhr && hit.getType() == HitResult.Type.BLOCK) {
            if (bhr.getDirection() == firstFace) {
                second = bhr.getLocation();
            } else {
                // Different face = invalid, shown in another colour.
                g = 0.6f;
            }
        }
        // Render as a tight box around the screen plane
        double thin = 0.02;
        AABB box = new AABB(firstCorner, second);
        // Padding only along the face's axis gives the flat frame thickness. Example: Z face,
        // corners (0,64,5) and (3,66,5) give z from 4.98 to 5.02.
        switch (firstFace.getAxis()) {
            case X -> box = box.inflate(thin, 0, 0);
            case Y -> box = box.inflate(0, thin, 0);
            case Z -> box = box.inflate(0, 0, thin);
        }
        // Shifted by the camera position so the box is drawn relative to the camera.
        box = box.move(-camera.x, -camera.y, -camera.z);
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(poseStack, lines, box, r, g, b, 1f);
        // Flushes the line batch at once instead of waiting for the buffer source's own flush.
        buffers.endBatch(RenderType.lines());
    }
}

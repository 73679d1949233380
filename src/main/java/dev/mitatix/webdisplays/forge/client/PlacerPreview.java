package dev.mitatix.webdisplays.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mitatix.webdisplays.forge.item.ScreenPlacerItem;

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
 * Surligne la zone que le placer créerait tant que le joueur n'a pas cliqué
 * le second coin.
 */
public final class PlacerPreview {

    /**
     * There is one pending corner per client. It is not cleared when the item changes; render()
     * just stops drawing it.
     */
    private static Vec3 firstCorner;
    private static Direction firstFace;

    private PlacerPreview() {
    }

    /** Clic : mémorise le premier coin si aucun, sinon l'efface (second coin). */
    static void onClick(Vec3 hit, Direction face) {
        // Clicks alternate: an odd click stores the corner, an even click forgets it.
        if (firstCorner == null) {
            firstCorner = hit;
            firstFace = face;
        } else {
            firstCorner = null;
            firstFace = null;
        }
    }

    static void clear() {
        firstCorner = null;
        firstFace = null;
    }

    static void render(PoseStack poseStack, MultiBufferSource.BufferSource buffers, Vec3 camera) {
        Minecraft mc = Minecraft.m_91087_();
        if (firstCorner == null || mc.f_91074_ == null) {
            return;
        }
        // The corner is hidden here, not cleared, so it reappears when the placer is held again.
        if (!(mc.f_91074_.m_21205_().m_41720_() instanceof ScreenPlacerItem)) {
            return;
        }
        // If no block is targeted, the box collapses onto the first corner and only the thickening
        // gives it size.
        Vec3 second = firstCorner;
        float r = 1f;
        float g = 0.2f;
        float b = 0.2f;
        HitResult hit = mc.f_91077_;
        // On another face, the second corner stays at the first and the colour becomes orange (1,
        // 0.6, 0.2).
        if (hit instanceof BlockHitResult bhr && hit.m_6662_() == HitResult.Type.BLOCK) {
            if (bhr.m_82434_() == firstFace) {
                second = bhr.m_82450_();
            } else {
                // Second coin sur une autre face : aperçu en orange.
                g = 0.6f;
            }
        }
        double thin = 0.02;
        // The box spans both corners whichever way the player dragged.
        AABB box = new AABB(firstCorner, second);
        // Épaissir légèrement le pavé sur l'axe de la face du premier coin,
        // sinon il serait plat.
        switch (firstFace.m_122434_()) {
            case X -> box = box.m_82377_(thin, 0, 0);
            case Y -> box = box.m_82377_(0, thin, 0);
            default -> box = box.m_82377_(0, 0, thin);
        }
        // The box is made camera-relative by subtracting the camera position before drawing.
        box = box.m_82386_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        LevelRenderer.m_109646_(poseStack, lines, box, r, g, b, 1.0f);
        buffers.m_109912_(RenderType.m_110504_());
    }
}

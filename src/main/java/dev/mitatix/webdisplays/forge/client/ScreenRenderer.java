/*
 * Draws a screen entity as flat quads rotated onto its facing. A black front background and a
 * reversed black back panel cover the full screen size, and the web or image texture goes on top
 * at full brightness. In image mode the textured quad is shrunk by
 * ScreenGeometry.displayedHalfSize; in web mode it keeps the full size. After drawing, the pose
 * matrix and the textured quad's half-size are handed to ClientScreens.captureMatrices.
 */
package dev.mitatix.webdisplays.forge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

public class ScreenRenderer extends EntityRenderer<ScreenEntity> {

    /**
     * Packed light used on every vertex, so the screen looks the same whatever the surrounding
     * light.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Small offsets behind the textured quad at z 0 keep the three layers apart in depth, with the
     * back panel furthest back.
     */
    private static final float BACKGROUND_Z = -0.002f;
    private static final float BACK_Z = -0.004f;

    public ScreenRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(ScreenEntity screen, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        ScreenState state = screen.state();
        float hw = state.width() / 2f;
        float hh = state.height() / 2f;

        poseStack.m_85836_();
        // Pushed before the rotation and popped at the end, so the rotation does not carry over to
        // whatever is drawn after this entity.
        poseStack.m_252781_(ScreenGeometry.rotation(screen.facing()));

        Matrix4f pose = poseStack.m_85850_().m_252922_();
        ResourceLocation texture = null;
        float imageHw = hw;
        float imageHh = hh;
        // The choice follows effectiveMode, not the stored mode. If the image texture is absent,
        // texture stays null and only the black panels are drawn.
        if (state.effectiveMode() == ScreenMode.WEB) {
            texture = ClientScreens.webTexture(screen);
        } else {
            var image = ClientScreens.imageTexture(screen);
            if (image != null) {
                texture = image.location();
                float[] half = ScreenGeometry.displayedHalfSize(state, image.width(), image.height());
                imageHw = half[0];
                imageHh = half[1];
            }
        }

        //A black background behind the image and a reversed back panel, both over the full screen size.
        VertexConsumer background = buffers.m_6299_(RenderType.m_269058_());
        colorQuad(background, pose, hw, hh, BACKGROUND_Z, false);
        colorQuad(background, pose, hw, hh, BACK_Z, true);

        //The image uses its own half-size, so any margin left by keeping the aspect ratio shows the black background.
        if (texture != null) {
            VertexConsumer vc = buffers.m_6299_(RenderType.m_110497_(texture));
            // The bottom corners take v = 1 and the top corners v = 0, so v grows downwards,
            // matching what ScreenGeometry.intersect returns.
            vc.m_252986_(pose, -imageHw, -imageHh, 0f).m_6122_(255, 255, 255, 255).m_7421_(0f, 1f).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_252986_(pose, imageHw, -imageHh, 0f).m_6122_(255, 255, 255, 255).m_7421_(1f, 1f).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_252986_(pose, imageHw, imageHh, 0f).m_6122_(255, 255, 255, 255).m_7421_(1f, 0f).m_85969_(FULL_BRIGHT).m_5752_();
            vc.m_252986_(pose, -imageHw, imageHh, 0f).m_6122_(255, 255, 255, 255).m_7421_(0f, 0f).m_85969_(FULL_BRIGHT).m_5752_();
        }

        // Called before the pop, so the captured pose still includes the facing rotation.
        ClientScreens.captureMatrices(screen, pose, imageHw, imageHh);
        poseStack.m_85849_();
    }

    //back=true reverses the winding so the quad faces the other way.
    private static void colorQuad(VertexConsumer vc, Matrix4f pose, float hw, float hh, float z, boolean back) {
        // Swapping the two x values reverses the order in which the corners are emitted.
        float x0 = back ? hw : -hw;
        float x1 = back ? -hw : hw;
        vc.m_252986_(pose, x0, -hh, z).m_6122_(0, 0, 0, 255).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(pose, x1, -hh, z).m_6122_(0, 0, 0, 255).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(pose, x1, hh, z).m_6122_(0, 0, 0, 255).m_85969_(FULL_BRIGHT).m_5752_();
        vc.m_252986_(pose, x0, hh, z).m_6122_(0, 0, 0, 255).m_85969_(FULL_BRIGHT).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ScreenEntity screen) {
        return InventoryMenu.f_39692_;
    }
}

package dev.mitatix.webdisplays.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

import org.joml.Matrix4f;

/**
 * Draws a screen as a textured quad on its wall face. The quad lies in the entity-local XY plane (Z=0,
 * spanning ±width/2 × ±height/2) and {@link #render} rotates it onto the facing. The surface texture is
 * the dynamic page (WEB) or the fetched image (IMAGE).
 */
public class ScreenRenderer extends EntityRenderer<ScreenEntity> {

    /**
     * This is the standard packed lightmap value with block and sky light both at 15, so the
     * screen looks the same in the dark.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    // A thin opaque black panel sits just behind the page (-Z), so the front (+Z) page is unaffected while
    // the screen seen from behind shows solid black. It is offset slightly from the page to avoid z-fighting.
    private static final float BACKGROUND_Z = -0.002f;
    private static final float BACK_Z = -0.004f;

    public ScreenRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(ScreenEntity screen, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        ScreenState state = screen.state();
        float hw = state.width() / 2f;
        float hh = state.height() / 2f;

        poseStack.pushPose();
        // The rotation is pushed before taking the pose, so the panel and page vertices are all
        // placed on the facing.
        poseStack.mulPose(ScreenGeometry.rotation(screen.facing()));
        Matrix4f pose = poseStack.last().pose();

        ResourceLocation texture = null;
        // These default to the full bounds, so a WEB page always fills the quad; only an IMAGE
        // with a known size gets letterboxed.
        float imageHw = hw;
        float imageHh = hh;
        if (state.effectiveMode() == ScreenMode.WEB) {
            texture = ClientScreens.webTexture(screen);
        } else {
            ClientScreens.ImageTextureRefView image = ClientScreens.imageTexture(screen);
            // Until the image texture exists, texture stays null and only the black panel is
            // drawn.
            if (image != null) {
                texture = image.location();
                float[] half = ScreenGeometry.displayedHalfSize(state, image.width(), image.height());
                imageHw = half[0];
                imageHh = half[1];
            }
        }

        // Opaque thin panel behind the page (front then back, the back with reversed winding) so the screen
        // is not see-through from its rear.
        VertexConsumer background = buffers.getBuffer(RenderType.textBackground());
        // The panel always uses the full bounds, so letterbox margins around a smaller image show
        // black.
        colorQuad(background, pose, hw, hh, BACKGROUND_Z, false);
        colorQuad(background, pose, hw, hh, BACK_Z, true);

        // Textured page at Z=0, in front of the panel.
        if (texture != null) {
            VertexConsumer vc = buffers.getBuffer(RenderType.text(texture));
            // Y is bottom-up here: v=1 at the -Y (bottom) vertices and v=0 at the +Y (top) vertices, so the
            // page renders upright.
            vc.addVertex(pose, -imageHw, -imageHh, 0).setColor(255, 255, 255, 255).setUv(0, 1).setLight(FULL_BRIGHT);
            vc.addVertex(pose, imageHw, -imageHh, 0).setColor(255, 255, 255, 255).setUv(1, 1).setLight(FULL_BRIGHT);
            vc.addVertex(pose, imageHw, imageHh, 0).setColor(255, 255, 255, 255).setUv(1, 0).setLight(FULL_BRIGHT);
            vc.addVertex(pose, -imageHw, imageHh, 0).setColor(255, 255, 255, 255).setUv(0, 0).setLight(FULL_BRIGHT);
        }

        // record the page's pose and displayed half-size for this frame
        ClientScreens.captureMatrices(screen, pose, imageHw, imageHh);
        poseStack.popPose();
    }

    /** Emits one full-extent solid-colour (black) quad at depth {@code z}; {@code back} flips its winding. */
    private static void colorQuad(VertexConsumer vc, Matrix4f pose, float hw, float hh, float z, boolean back) {
        // Swapping x0 and x1 reverses the winding so this copy faces -Z and is seen from behind.
        float x0 = back ? hw : -hw;
        float x1 = back ? -hw : hw;
        vc.addVertex(pose, x0, -hh, z).setColor(0, 0, 0, 255).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x1, -hh, z).setColor(0, 0, 0, 255).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x1, hh, z).setColor(0, 0, 0, 255).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x0, hh, z).setColor(0, 0, 0, 255).setLight(FULL_BRIGHT);
    }

    @Override
    public ResourceLocation getTextureLocation(ScreenEntity screen) {
        return InventoryMenu.BLOCK_ATLAS; // unused — render() supplies the per-screen texture
    }
}

/*
 * Draws one screen entity. It pushes the pose and rotates it to the screen's facing, then draws
 * two black quads: one just behind the front face and one further back with reversed winding. If a
 * texture is available, it adds a full-bright textured quad at z = 0. Web screens fill the whole
 * quad, while image screens use an aspect-fitted half-size. The pose and the half-extents actually
 * used are handed to `ClientScreens.captureMatrices` before the pose is popped.
 */
package dev.mitatix.webdisplays.fabric.client;

import dev.mitatix.webdisplays.core.screen.ScreenMode;
import dev.mitatix.webdisplays.core.screen.ScreenState;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import net.minecraft.class_1723;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/**
 * Renders a screen as a full-bright textured quad over a black background and back face.
 */
public class ScreenRenderer extends class_897<ScreenEntity> {
  /**
   * Used as the light value on every vertex, so the incoming `packedLight` is ignored and the
   * screen never darkens with world lighting.
   */
  private static final int FULL_BRIGHT = 0xF000F0;
  /**
   * Background sits just behind the front face, the black back further behind.
   */
  private static final float BACKGROUND_Z = -0.002f;
  private static final float BACK_Z = -0.004f;

  public ScreenRenderer(class_5617.class_5618 context) {
    super(context);
  }

  @Override
  public void method_3936(ScreenEntity screen, float yaw, float partialTick,
                           class_4587 poseStack, class_4597 buffers, int packedLight) {
    ScreenState state = screen.state();
    // Half-extents of a quad centred on the entity origin; a 2 x 1 screen gives hw = 1 and hh =
    // 0.5.
    float hw = state.width() / 2.0f;
    float hh = state.height() / 2.0f;
    poseStack.method_22903();
    // The rotation is applied inside the pushed pose, so it only affects this screen's vertices
    // and is undone by the pop at the end.
    poseStack.method_22907(ScreenGeometry.rotation(screen.facing()));

    Matrix4f pose = poseStack.method_23760().method_23761();

    // Image screens bake aspect fit into the quad; web screens keep the full hw x hh quad.
    class_2960 texture = null;
    // These start at the full half-size, so web screens, and image screens whose texture is not
    // yet available, report the full quad to `captureMatrices`.
    float imageHw = hw;
    float imageHh = hh;
    if (state.effectiveMode() == ScreenMode.WEB) {
      texture = ClientScreens.webTexture(screen);
    } else {
      ClientScreens.ImageTextureRefView image = ClientScreens.imageTexture(screen);
      if (image != null) {
        texture = image.location();
        // Returns `{halfWidth, halfHeight}` computed from the state and the image's pixel size,
        // and replaces the defaults only when an image texture exists.
        float[] half = ScreenGeometry.displayedHalfSize(
            state, image.width(), image.height());
        imageHw = half[0];
        imageHh = half[1];
      }
    }

    // Black background behind the front face and a reversed black back face.
    class_4588 background = buffers.getBuffer(class_1921.method_49045());
    colorQuad(background, pose, hw, hh, BACKGROUND_Z, false);
    colorQuad(background, pose, hw, hh, BACK_Z, true);

    // With no texture (web texture null, or no image yet) only the black quads are drawn.
    if (texture != null) {
      class_4588 vc = buffers.getBuffer(class_1921.method_23028(texture));
      // V runs from 1 at the bottom edge (-imageHh) to 0 at the top, so the texture's first row
      // appears at the top of the screen.
      vc.method_22918(pose, -imageHw, -imageHh, 0.0f).method_1336(255, 255, 255, 255)
          .method_22913(0.0f, 1.0f).method_60803(FULL_BRIGHT);
      vc.method_22918(pose, imageHw, -imageHh, 0.0f).method_1336(255, 255, 255, 255)
          .method_22913(1.0f, 1.0f).method_60803(FULL_BRIGHT);
      vc.method_22918(pose, imageHw, imageHh, 0.0f).method_1336(255, 255, 255, 255)
          .method_22913(1.0f, 0.0f).method_60803(FULL_BRIGHT);
      vc.method_22918(pose, -imageHw, imageHh, 0.0f).method_1336(255, 255, 255, 255)
          .method_22913(0.0f, 0.0f).method_60803(FULL_BRIGHT);
    }
    // Runs even without a texture, in which case it receives the full hw x hh half-size.
    ClientScreens.captureMatrices(screen, pose, imageHw, imageHh);

    poseStack.method_22909();
  }

  /**
   * With `back` set, the two x coordinates swap, which reverses the winding order so the quad
   * faces the opposite way. For hw = 1 the front goes -1 to 1 and the back goes 1 to -1.
   */
  private static void colorQuad(class_4588 vc, Matrix4f pose,
                                 float hw, float hh, float z, boolean back) {
    float x0 = back ? hw : -hw;
    float x1 = back ? -hw : hw;
    vc.method_22918(pose, x0, -hh, z).method_1336(0, 0, 0, 255).method_60803(FULL_BRIGHT);
    vc.method_22918(pose, x1, -hh, z).method_1336(0, 0, 0, 255).method_60803(FULL_BRIGHT);
    vc.method_22918(pose, x1, hh, z).method_1336(0, 0, 0, 255).method_60803(FULL_BRIGHT);
    vc.method_22918(pose, x0, hh, z).method_1336(0, 0, 0, 255).method_60803(FULL_BRIGHT);
  }

  @Override
  public class_2960 method_3931(ScreenEntity screen) {
    // A fixed texture id is returned here; the textures actually drawn are chosen per screen
    // inside the render method.
    return class_1723.field_21668;
  }
}

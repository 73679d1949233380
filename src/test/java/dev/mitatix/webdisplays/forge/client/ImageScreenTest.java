/*
 * Points a placed screen with keep-aspect on at a locally served 8 × 4 all-red PNG. It checks that
 * the picture is drawn without opening a browser, that the quad keeps the picture's 2:1 shape, and
 * that the bound texture holds the decoded pixels. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package dev.mitatix.webdisplays.forge.client;

import dev.mitatix.wdcef.CefApp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.forge.TestGame;
import dev.mitatix.webdisplays.forge.entity.ScreenEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.RenderType;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** An image screen fetches, decodes and uploads its picture, drawn fitted to the screen. */
class ImageScreenTest {
  @Test
  void anImageIsFetchedUploadedAndDrawnWithItsAspect() throws Exception {
    BufferedImage picture = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
    // Every pixel is opaque red, so any texel read back can be compared with 0xFFFF0000.
    for (int x = 0; x < 8; x++) for (int y = 0; y < 4; y++) picture.setRGB(x, y, 0xFFFF0000);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(picture, "png", png);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/red.png", exchange -> {
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      TestGame game = new TestGame();
      ScreenEntity screen = game.place();
      game.serverCopy(screen).setState(screen.state().withKeepAspectRatio(true)
          .withUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/red.png"));
      assertTrue(game.tickUntil(() -> WebScreenTest.texturedDraw(screen) != null));

      RenderType draw = WebScreenTest.texturedDraw(screen);
      BufferBuilder quad = TestGame.render(screen).buffers().get(draw);
      // Vertices 0 and 1 span one edge and vertices 0 and 3 span the edge next to it, so the two
      // distances are the drawn width and height.
      float[] a = quad.vertices().get(0);
      float[] b = quad.vertices().get(1);
      float[] d = quad.vertices().get(3);
      // An 8 x 4 picture on a 3 x 2 screen: full width, 1.5 high.
      assertEquals(3f, new Vector3f(a[0], a[1], a[2]).distance(b[0], b[1], b[2]), 1e-4);
      // Worked: at full width 3 the height is 3 × 4 / 8 = 1.5, which fits under the screen's 2, so
      // width is the limit.
      assertEquals(1.5f, new Vector3f(a[0], a[1], a[2]).distance(d[0], d[1], d[2]), 1e-4);

      GL11.glBindTexture(GL11.GL_TEXTURE_2D, TestGame.MC.m_91097_().getTexture(draw.texture()).glId());
      // The texture is as wide as the picture's own 8 pixels, not as wide as a screen resolution.
      assertEquals(8, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
      ByteBuffer pixels = BufferUtils.createByteBuffer(8 * 4 * 4);
      // With BGRA and the reversed packed type in a native-order buffer, getInt returns the texel
      // as the ARGB value the picture was drawn with.
      GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
      assertEquals(0xFFFF0000, pixels.getInt(0));
      // Showing a picture must not open any browser.
      assertTrue(CefApp.openBrowsers().isEmpty());
    } finally {
      server.stop(0);
    }
  }
}

/*
 * Checks the image path end to end. A wide, solid red PNG served locally becomes the screen's URL
 * with keep-aspect on. The client fetches and uploads it, the test reads the texture's width and
 * pixels back from GL, and one rendered frame must fit the image across the screen's full width.
 */
package dev.mitatix.webdisplays.fabric.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.fabric.TestGame;
import dev.mitatix.webdisplays.fabric.entity.ScreenEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.class_4588;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** An image URL is fetched, decoded, uploaded and drawn fitted to the screen. */
class ImageScreenTest {
  /**
   * JUnit builds a new instance per test, so each test gets a fresh game that leave() disconnects.
   */
  private final TestGame game = new TestGame();

  ImageScreenTest() throws Exception {}

  @AfterEach
  void leave() {
    game.disconnect();
  }

  @Test
  void imageIsUploadedAndDrawnWithItsAspect() throws Exception {
    // 64 x 16 is a 4:1 image, and every pixel is 0xFF0000, pure red.
    BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 64; x++) {
      for (int y = 0; y < 16; y++) {
        image.setRGB(x, y, 0xFF0000);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    // A free loopback port; the server is stopped in the finally block even when an assert fails.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/wide.png", exchange -> {
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      ScreenEntity screen = game.placeInFront();
      // Set on the server entity; the client copy picks the change up through the mirrored level.
      screen.setState(screen.state().withUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png")
          .withKeepAspectRatio(true));
      ScreenEntity client = game.client(screen);
      game.tickUntil(() -> ClientScreens.imageTexture(client) != null);
      ClientScreens.ImageTextureRefView view = ClientScreens.imageTexture(client);
      assertNotNull(view);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, TestGame.MC.method_1531().get(view.location()).method_4624());
      // The uploaded texture keeps the image's own width.
      assertEquals(64, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH));
      ByteBuffer pixels = BufferUtils.createByteBuffer(64 * 16 * 4);
      // Read back as BGRA, so byte 2 is red at 0xFF and byte 0 is blue at 0.
      GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL11.GL_UNSIGNED_BYTE, pixels);
      assertEquals(0xFF, pixels.get(2) & 0xFF);
      assertEquals(0, pixels.get(0));

      // 64 x 16 on a 4 x 2 screen: full width, a quarter of it in height.
      class_4588 quad = game.render().drawn.stream().filter(b -> view.location().equals(b.getKey().texture()))
          .findFirst().orElseThrow().getValue();
      // The first buffer drawn with the image's texture is used, and orElseThrow fails if none was
      // drawn; starting at the extremes lets the first vertex set both bounds.
      float minY = Float.MAX_VALUE;
      float maxY = -Float.MAX_VALUE;
      for (class_4588.Vertex v : quad.vertices) {
        minY = Math.min(minY, v.pos.y);
        maxY = Math.max(maxY, v.pos.y);
      }
      // A stretched image would span the screen's full 2, and the tolerance only absorbs float
      // rounding.
      assertEquals(1.0, maxY - minY, 1e-5);
    } finally {
      server.stop(0);
    }
  }
}

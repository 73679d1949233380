/*
 * Serves a 40 x 10 PNG, red on the left half and blue on the right, from a local HTTP server and
 * shows it on a 2 x 2 screen that keeps its aspect ratio. The test waits for the image to draw,
 * reads the uploaded texture back through TestGame.texture to check its size and colours, and
 * measures the drawn quad to check the fit. The server is stopped in finally whatever the outcome.
 */
package dev.mitatix.webdisplays.neoforge.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dev.mitatix.webdisplays.neoforge.TestGame;
import dev.mitatix.webdisplays.neoforge.entity.ScreenEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** An image screen fetches its image, uploads it to a texture and draws it, fitted when the aspect is kept. */
class ImageScreenTest {
    @Test
    void anImageScreenShowsItsImageFittedToTheScreen() throws Exception {
        BufferedImage image = new BufferedImage(40, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 10; y++) {
                // Columns 0 to 19 are red and 20 to 39 blue, so the sampled pixels at x 5 and 35
                // fall well inside each half.
                image.setRGB(x, y, x < 20 ? 0xFF0000 : 0x0000FF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 picks a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wide.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            TestGame.join(0);
            // a 2 x 2 screen centred at x = 0, y = 65
            ScreenEntity screen = TestGame.place(-1, 64, 1, 66);
            screen.setState(screen.state().withKeepAspectRatio(true)
                    .withUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png"));
            assertTrue(TestGame.tickUntil(() -> TestGame.drawn("text") != null));

            // The image's texture comes from the text batch, and its path must lie under image/.
            ResourceLocation texture = TestGame.drawn("text").type().texture();
            assertTrue(texture.path().startsWith("image/"), texture.toString());
            int[] left = TestGame.texture(texture, 5, 5);
            // Read as big-endian RGBA, red is 0xFF0000FF and blue is 0x0000FFFF, both opaque.
            assertEquals(List.of(40, 10, 0xFF0000FF), List.of(left[0], left[1], left[2]));
            assertEquals(0x0000FFFF, TestGame.texture(texture, 35, 5)[2]);
            // a 4:1 image on a square screen: full width, a quarter of the height
            BufferBuilder quad = TestGame.drawn("text").buffer();
            // The y span of the quad's vertices is the drawn height: a 4:1 image fitted to width 2
            // is 2 / 4 = 0.5 high.
            float minY = Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (BufferBuilder.Vertex v : quad.vertices) {
                minY = Math.min(minY, v.position.y);
                maxY = Math.max(maxY, v.position.y);
            }
            assertEquals(0.5, maxY - minY, 1e-4);
            // The background batch holds eight vertices, two four-vertex quads, for the space the
            // image leaves.
            assertEquals(8, TestGame.drawn("text_background").buffer().vertices.size());
        } finally {
            server.stop(0);
        }
    }
}

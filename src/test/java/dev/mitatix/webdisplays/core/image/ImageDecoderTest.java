/*
 * Builds images in memory and checks what ImageDecoder returns for each: a PNG checked pixel by
 * pixel and shrunk to a maximum side, an animated GIF whose frames are drawn and disposed of in
 * turn, a small WebP, and limits that merge extra frames or refuse a canvas that is too large.
 * Frames come back as flat ARGB arrays indexed y * width + x.
 */
package dev.mitatix.webdisplays.core.image;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HexFormat;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ImageDecoderTest {

    /**
     * 3x2 lossless WebP of one colour (0xFF336699): RIFF/VP8L header, then five one-symbol
     * prefix codes (green, red, blue, alpha, distance) so that every pixel costs no bits.
     */
    static final byte[] WEBP = HexFormat.of().parseHex(
            "524946461c000000574542505650384c100000002f02400000a859679ad9ff0000000000");

    /**
     * Shared decoder with default limits; checks that need other limits build their own.
     */
    private final ImageDecoder decoder = new ImageDecoder(ImageLimits.DEFAULT);

    /**
     * TYPE_INT_RGB has no alpha channel, so every decoded pixel is expected with alpha 0xFF.
     */
    static BufferedImage solid(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** One GIF frame: a solid square at (x, y), its delay in hundredths and its disposal. */
    record Frame(int size, int colour, int x, int y, int delay, String disposal) {
        /**
         * Short form for a frame at the origin whose disposal leaves it on the canvas.
         */
        Frame(int size, int colour, int delay) {
            this(size, colour, 0, 0, delay, "none");
        }
    }

    /**
     * Writes the frames as one GIF sequence. Each frame's delay, disposal and position are merged
     * into the writer's default metadata under the native GIF format name. endWriteSequence must
     * run before the bytes are read.
     */
    static byte[] gif(Frame... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (Frame f : frames) {
                BufferedImage img = solid(f.size, f.size, f.colour);
                IIOMetadata meta = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(img), null);
                IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", f.disposal);
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", String.valueOf(f.delay));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                IIOMetadataNode place = new IIOMetadataNode("ImageDescriptor");
                place.setAttribute("imageLeftPosition", String.valueOf(f.x));
                place.setAttribute("imageTopPosition", String.valueOf(f.y));
                place.setAttribute("imageWidth", String.valueOf(f.size));
                place.setAttribute("imageHeight", String.valueOf(f.size));
                place.setAttribute("interlaceFlag", "FALSE");
                root.appendChild(place);
                meta.mergeTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(img, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    @Test
    void pngDecodesToArgbAndShrinksToMaxSide() throws IOException {
        BufferedImage img = solid(3, 2, 0x112233);
        img.setRGB(2, 1, 0xABCDEF);
        DecodedImage d = decoder.decode(png(img));
        assertEquals(3, d.width());
        assertEquals(2, d.height());
        assertFalse(d.isAnimated());
        // Index 0 is the top-left pixel. Index 5 is (2, 1), since 1 * 3 + 2 = 5, the pixel set to
        // 0xABCDEF.
        assertEquals(0xFF112233, d.frame(0)[0]);
        assertEquals(0xFFABCDEF, d.frame(0)[5]);

        // With a first limit of 16, the 64x32 image is scaled to 16x8, which keeps its 2:1 ratio.
        DecodedImage small = new ImageDecoder(new ImageLimits(16, 300, 1 << 26, 1 << 24, 0, 0))
                .decode(png(solid(64, 32, 0)));
        assertEquals(16, small.width());
        assertEquals(8, small.height());
    }

    @Test
    void animatedGifKeepsFramesAndDelays() throws IOException {
        DecodedImage d = decoder.decode(gif(new Frame(4, 0xFF0000, 10),
                new Frame(2, 0x00FF00, 2, 2, 0, "restoreToPrevious"),
                new Frame(1, 0x0000FF, 0, 0, 5, "restoreToBackgroundColor"),
                new Frame(1, 0xFFFFFF, 3, 0, 10, "none")));
        assertEquals(4, d.frameCount());
        assertEquals(4, d.width());
        // The canvas takes the 4x4 size of the first frame; index 15 is its bottom-right pixel (3,
        // 3).
        assertEquals(0xFFFF0000, d.frame(0)[15]);
        // Frames are drawn over the canvas, then disposed of as they ask.
        assertEquals(0xFF00FF00, d.frame(1)[15]);
        assertEquals(0xFFFF0000, d.frame(1)[0]);
        // Frame 1 restores the previous canvas, so its green square is gone afterwards: frame 2
        // shows blue at (0, 0) and red again at index 15.
        assertEquals(0xFF0000FF, d.frame(2)[0]);
        assertEquals(0xFFFF0000, d.frame(2)[15]);
        // Frame 2 restores to the background, which clears (0, 0) to 0. Frame 3 then draws white
        // at (3, 0), index 3.
        assertEquals(0, d.frame(3)[0]);
        assertEquals(0xFFFFFFFF, d.frame(3)[3]);
        // 0 hundredths falls back to 100 ms.
        assertArrayEquals(new int[] {100, 100, 50, 100},
                new int[] {d.delayMillis(0), d.delayMillis(1), d.delayMillis(2), d.delayMillis(3)});
        // The delays end at 100, 200, 250 and 350 ms, so 470 ms wraps to 120 ms, inside frame 1's
        // span from 100 to 200 ms.
        assertEquals(1, d.frameAt(350 + 120));
    }

    @Test
    void webpGoesThroughTheShadedReader() throws IOException {
        DecodedImage d = decoder.decode(WEBP);
        assertEquals(3, d.width());
        assertEquals(2, d.height());
        assertEquals(0xFF336699, d.frame(0)[5]);
    }

    @Test
    void limitsSkipFramesAndRefuseHugeCanvases() throws IOException {
        // A second limit of 2 keeps two frames. The three 100 ms frames merge into 300 ms and the
        // two 200 ms blue frames into 400 ms, so the total time is kept.
        ImageLimits twoFrames = new ImageLimits(1024, 2, 1 << 26, 1 << 24, 0, 0);
        DecodedImage d = new ImageDecoder(twoFrames).decode(
                gif(new Frame(4, 0xFF0000, 10), new Frame(4, 0xFF0000, 10), new Frame(4, 0x00FF00, 10),
                        new Frame(4, 0x0000FF, 20), new Frame(4, 0x0000FF, 20)));
        assertEquals(2, d.frameCount());
        assertEquals(300, d.delayMillis(0));
        assertEquals(400, d.delayMillis(1));
        assertEquals(0xFF0000FF, d.frame(1)[0]);

        // Third and fourth limits of 1024 refuse a 20x20 two-frame GIF. A 64x64 PNG is instead
        // shrunk to 16 wide: 16 * 16 * 4 = 1024 bytes.
        ImageDecoder tiny = new ImageDecoder(new ImageLimits(1024, 300, 1024, 1024, 0, 0));
        assertThrows(IOException.class, () -> tiny.decode(gif(new Frame(20, 0, 10), new Frame(20, 0xFFFFFF, 10))));
        assertEquals(16, tiny.decode(png(solid(64, 64, 0))).width());
        // Eight bytes that match no image format must fail with IOException.
        assertThrows(IOException.class, () -> decoder.decode(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
    }
}

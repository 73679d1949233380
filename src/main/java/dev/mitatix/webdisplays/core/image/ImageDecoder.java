/*
 * Turns raw image bytes into a DecodedImage that fits the given ImageLimits, using ImageIO with a
 * WebP reader registered once per process. decode takes the first reader that accepts the stream.
 * GIFs go to decodeGif, which composites every frame onto a full-size canvas, applies disposal
 * methods, keeps one frame per step and merges the delays of the skipped ones; other formats read
 * only their first image. targetSize picks one output size from the side limit and the memory
 * budget, and scale reaches that size by repeated halving.
 */
package dev.mitatix.webdisplays.core.image;

import dev.mitatix.webdisplays.shadow.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.IIORegistry;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ImageDecoder {

    private static final String GIF_METADATA = "javax_imageio_gif_image_1.0";
    private static final String GIF_STREAM_METADATA = "javax_imageio_gif_stream_1.0";
    /**
     * GIF delays under 20 ms, including zero, are replaced by 100 ms in GifFrameInfo.read.
     */
    private static final int MIN_GIF_DELAY_MILLIS = 20;
    private static final int DEFAULT_GIF_DELAY_MILLIS = 100;

    private static volatile boolean pluginsRegistered;

    private final ImageLimits limits;

    public ImageDecoder(ImageLimits limits) {
        this.limits = limits;
        registerPlugins();
    }

    public static void registerPlugins() {
        // Double-checked: the first test skips the lock once registration is done, and the second
        // stops two threads that both passed the first from registering twice.
        if (pluginsRegistered) {
            return;
        }
        synchronized (ImageDecoder.class) {
            if (pluginsRegistered) {
                return;
            }
            // Any failure is swallowed and the flag is still set, so registration is never
            // retried.
            try {
                IIORegistry.getDefaultInstance()
                        .registerServiceProvider(new WebPImageReaderSpi());
            } catch (Throwable ignored) {
            }
            pluginsRegistered = true;
        }
    }

    public DecodedImage decode(byte[] data) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
        if (in == null) {
            throw new IOException("Flux image illisible");
        }
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("Format d'image non reconnu");
            }
            ImageReader reader = readers.next();
            try {
                // Backward seeking and metadata both stay allowed, because the GIF path counts the
                // images, reads frames by index and parses per-frame metadata.
                reader.setInput(in, false, false);
                if ("gif".equalsIgnoreCase(reader.getFormatName())) {
                    return decodeGif(reader);
                }
                return decodeStill(reader.read(0));
            } finally {
                reader.dispose();
            }
        } finally {
            in.close();
        }
    }

    private DecodedImage decodeStill(BufferedImage image) throws IOException {
        if (image == null) {
            throw new IOException("Image vide");
        }
        // Uses a frame count of 1, so the memory budget is checked for a single still frame.
        int[] size = targetSize(image.getWidth(), image.getHeight(), 1);
        BufferedImage scaled = scale(image, size[0], size[1]);
        // A delay of 0 gives a zero total duration, which makes frameAt always return frame 0.
        return new DecodedImage(size[0], size[1], new int[][] {pixels(scaled)}, new int[] {0});
    }

    private DecodedImage decodeGif(ImageReader reader) throws IOException {
        // With allowSearch set to true, the reader scans the stream so the count is exact.
        int count = reader.getNumImages(true);
        if (count <= 0) {
            throw new IOException("GIF sans image");
        }
        // A one-frame GIF is treated as a still image, which skips the canvas and offset handling.
        if (count == 1) {
            return decodeStill(reader.read(0));
        }

        int[] canvasSize = gifCanvasSize(reader);
        int canvasW = canvasSize[0];
        int canvasH = canvasSize[1];
        // The canvas is allocated at full size before any scaling, so it is checked against the
        // decoded-byte limit on its own.
        if ((long) canvasW * canvasH * 4L > limits.maxDecodedBytes) {
            throw new IOException("GIF trop grand : " + canvasW + "x" + canvasH);
        }

        // On evalue la taille rendue une fois qu'on connait le nombre de frames gardees.
        int step = (count + limits.maxFrames - 1) / limits.maxFrames;
        int kept = (count + step - 1) / step;
        int[] size = targetSize(canvasW, canvasH, kept);

        // The canvas carries over between frames, since each GIF frame is drawn over the result of
        // the earlier ones.
        BufferedImage canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        List<int[]> frames = new ArrayList<>(kept);
        List<Integer> delays = new ArrayList<>(kept);
        int pendingDelay = 0;
        try {
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                GifFrameInfo info = GifFrameInfo.read(reader.getImageMetadata(i));

                // The canvas is copied before drawing only when this frame asks for the previous
                // state to be restored afterwards.
                BufferedImage previous = null;
                if ("restoreToPrevious".equals(info.disposal)) {
                    previous = copy(canvas);
                }

                g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(frame, info.x, info.y, null);

                // On cumule les delais des frames sautees pour garder la duree.
                pendingDelay += info.delayMillis;

                boolean last = i == count - 1;
                // Keeps the frames at indexes step-1, 2*step-1 and so on, plus the last frame:
                // with step 2 and 450 frames that is every odd index, and the last index, 449, is
                // odd as well.
                if (i % step == step - 1 || last) {
                    // getRGB copies into a new array, so later drawing on the canvas cannot change
                    // stored frames, even when scale returns the canvas itself.
                    frames.add(pixels(scale(canvas, size[0], size[1])));
                    delays.add(pendingDelay);
                    pendingDelay = 0;
                }

                // Disposal runs after the frame is captured, so it only changes what later frames
                // are drawn on; restoreToBackgroundColor clears the frame's rectangle to
                // transparent.
                if ("restoreToBackgroundColor".equals(info.disposal)) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(info.x, info.y, frame.getWidth(), frame.getHeight());
                } else if (previous != null) {
                    g.setComposite(AlphaComposite.Src);
                    g.drawImage(previous, 0, 0, null);
                }
            }
        } finally {
            g.dispose();
        }

        int[][] frameArray = frames.toArray(new int[0][]);
        int[] delayArray = new int[delays.size()];
        for (int i = 0; i < delayArray.length; i++) {
            delayArray[i] = delays.get(i);
        }
        return new DecodedImage(size[0], size[1], frameArray, delayArray);
    }

    /** Taille cible selon les limites. `frameCount` pour le budget memoire. */
    int[] targetSize(int width, int height, int frameCount) {
        // The scale never exceeds 1, so images are only shrunk. Take maxSide 1024, a 64 MiB budget
        // and 100 frames of 2048x1024: a scale of 0.5 gives 1024x512, or 209,715,200 bytes;
        // sqrt(67,108,864 / 209,715,200) is about 0.566, which lowers the scale to about 0.2828
        // and gives 579x289.
        double scale = Math.min(1.0, (double) limits.maxSide / Math.max(width, height));
        // Budget memoire : on reduit encore si les pixels depasseraient la limite.
        double bytes = (width * scale) * (height * scale) * 4.0 * frameCount;
        // Pixel bytes grow with the square of the scale, hence the square root.
        if (bytes > limits.maxDecodedBytes) {
            scale *= Math.sqrt(limits.maxDecodedBytes / bytes);
        }
        int w = (int) Math.max(1, Math.floor(width * scale));
        int h = (int) Math.max(1, Math.floor(height * scale));
        return new int[] {w, h};
    }

    private static int[] gifCanvasSize(ImageReader reader) throws IOException {
        IIOMetadata stream = reader.getStreamMetadata();
        if (stream != null) {
            Node root = stream.getAsTree(GIF_STREAM_METADATA);
            Node lsd = child(root, "LogicalScreenDescriptor");
            if (lsd != null) {
                int w = intAttr(lsd, "logicalScreenWidth", 0);
                int h = intAttr(lsd, "logicalScreenHeight", 0);
                if (w > 0 && h > 0) {
                    return new int[] {w, h};
                }
            }
        }
        // Repli : l'emprise des frames.
        int w = 1;
        int h = 1;
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            GifFrameInfo info = GifFrameInfo.read(reader.getImageMetadata(i));
            w = Math.max(w, info.x + reader.getWidth(i));
            h = Math.max(h, info.y + reader.getHeight(i));
        }
        return new int[] {w, h};
    }

    /** Reduction par paliers successifs de moitie jusqu'a la taille cible. */
    private static BufferedImage scale(BufferedImage src, int width, int height) {
        // The image is converted to ARGB first; a source already at the target size is returned
        // after that conversion, possibly as the same object.
        BufferedImage current = toArgb(src);
        int w = current.getWidth();
        int h = current.getHeight();
        if (w == width && h == height) {
            return current;
        }
        // Each pass halves both sides but never goes below the target: 2000x1000 to 400x200 goes
        // to 1000x500, then 500x250, then 400x200.
        do {
            w = Math.max(width, w / 2);
            h = Math.max(height, h / 2);
            BufferedImage next = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = next.createGraphics();
            try {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // Src writes the source alpha directly instead of blending it onto the new
                // transparent image.
                g.setComposite(AlphaComposite.Src);
                g.drawImage(current, 0, 0, w, h, null);
            } finally {
                g.dispose();
            }
            current = next;
        } while (w != width || h != height);
        return current;
    }

    private static BufferedImage toArgb(BufferedImage src) {
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) {
            return src;
        }
        BufferedImage argb = new BufferedImage(src.getWidth(), src.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = argb.createGraphics();
        try {
            g.setComposite(AlphaComposite.Src);
            g.drawImage(src, 0, 0, null);
        } finally {
            g.dispose();
        }
        return argb;
    }

    private static BufferedImage copy(BufferedImage src) {
        BufferedImage c = new BufferedImage(src.getWidth(), src.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        src.copyData(c.getRaster());
        return c;
    }

    private static int[] pixels(BufferedImage image) {
        // Returns a new array of ARGB ints, row by row, with width values per row.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0,
                image.getWidth());
    }

    private static Node child(Node parent, String name) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (name.equals(children.item(i).getNodeName())) {
                return children.item(i);
            }
        }
        return null;
    }

    private static int intAttr(Node node, String name, int fallback) {
        // A node without an attribute map, a missing attribute and non-numeric text all give the
        // fallback.
        Node attr = node.getAttributes() != null ? node.getAttributes().getNamedItem(name) : null;
        if (attr == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(attr.getNodeValue());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static final class GifFrameInfo {

        final int x;
        final int y;
        final int delayMillis;
        final String disposal;

        private GifFrameInfo(int x, int y, int delayMillis, String disposal) {
            this.x = x;
            this.y = y;
            this.delayMillis = delayMillis;
            this.disposal = disposal;
        }

        /**
         * Without metadata or the expected nodes, a frame sits at 0,0 with a 100 ms delay and
         * disposal none; negative offsets are raised to 0.
         */
        static GifFrameInfo read(IIOMetadata metadata) {
            int x = 0;
            int y = 0;
            int delay = DEFAULT_GIF_DELAY_MILLIS;
            String disposal = "none";
            if (metadata != null) {
                Node root = metadata.getAsTree(GIF_METADATA);
                Node descriptor = child(root, "ImageDescriptor");
                if (descriptor != null) {
                    x = Math.max(0, intAttr(descriptor, "imageLeftPosition", 0));
                    y = Math.max(0, intAttr(descriptor, "imageTopPosition", 0));
                }
                Node control = child(root, "GraphicControlExtension");
                if (control != null) {
                    // Le delai est en centiemes ; sous le plancher, on prend le delai par defaut.
                    int centis = intAttr(control, "delayTime", 0);
                    // A delayTime of 5 gives 50 ms; 1 gives 10 ms, which is under the 20 ms floor
                    // and so becomes 100 ms; 0 also becomes 100 ms.
                    delay = (centis * 10 < MIN_GIF_DELAY_MILLIS) ? DEFAULT_GIF_DELAY_MILLIS
                            : centis * 10;
                    Node d = control.getAttributes().getNamedItem("disposalMethod");
                    if (d != null) {
                        // The disposal name is kept as text; decodeGif acts only on
                        // restoreToPrevious and restoreToBackgroundColor and leaves the canvas as
                        // drawn for any other value.
                        disposal = d.getNodeValue();
                    }
                }
            }
            return new GifFrameInfo(x, y, delay, disposal);
        }
    }
}

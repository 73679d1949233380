package dev.mitatix.webdisplays.core.screen;

/**
 * How a screen's pixel resolution and device scale are derived from its size in blocks.
 */
public final class ScreenResolution {
    /** Default pixel length of the long side of a screen. */
    public static final int DEFAULT_VIEW_LONG_SIDE = 1280;
    /** Target texel density along the screen's longest side, used to derive the device scale. */
    public static final int SHARP_PIXELS_PER_BLOCK = 64;
    /** Upper bound for the device scale. */
    public static final double MAX_DEVICE_SCALE = 1.5;

    private final int width;
    private final int height;
    private final double deviceScale;

    private ScreenResolution(int width, int height, double deviceScale) {
        this.width = width;
        this.height = height;
        this.deviceScale = deviceScale;
    }

    public int width() { return width; }

    public int height() { return height; }

    public double deviceScale() { return deviceScale; }

    public static ScreenResolution of(ScreenState state) {
        return compute(state.width(), state.height(), DEFAULT_VIEW_LONG_SIDE);
    }

    /**
     * Aspect-preserving pixel size for a screen of the given size in blocks. The long side maps
     * to {@code viewLongSide} pixels. The device scale grows with the long side's block length
     * against {@link #SHARP_PIXELS_PER_BLOCK}, never drops below 1, is capped at
     * {@link #MAX_DEVICE_SCALE} and is rounded to quarter steps.
     */
    public static ScreenResolution compute(float widthBlocks, float heightBlocks, int viewLongSide) {
        // Sizes below 0.25, including zero and negative values, count as 0.25, so longest is never
        // zero in the divisions below.
        double w = Math.max(ScreenState.MIN_SIDE, widthBlocks);
        double h = Math.max(ScreenState.MIN_SIDE, heightBlocks);
        double longest = Math.max(w, h);
        // The long side gets exactly viewLongSide pixels and the short side keeps the aspect
        // ratio. For example, 4x2 blocks at 1280 gives 1280x640. Neither side drops below 1 pixel.
        int outW = (int) Math.max(1L, Math.round(viewLongSide * w / longest));
        int outH = (int) Math.max(1L, Math.round(viewLongSide * h / longest));
        // At 1280 pixels, 20 blocks gives wanted 1.0 and 24 blocks gives 1.2, which rounds to
        // 1.25. Sides from about 27.5 blocks reach the 1.5 cap. Only 1.0, 1.25 and 1.5 can result.
        double wanted = longest * SHARP_PIXELS_PER_BLOCK / viewLongSide;
        double scale = Math.max(1.0D, Math.min(MAX_DEVICE_SCALE, wanted));
        // Quantize to quarter steps.
        scale = Math.round(scale * 4.0D) / 4.0D;
        return new ScreenResolution(outW, outH, scale);
    }

    public int[] toPixel(double u, double v) {
        if (Double.isNaN(u) || Double.isNaN(v) || u < 0.0D || u > 1.0D || v < 0.0D || v > 1.0D) return null;
        // The min keeps u = 1.0 on the last column instead of one past it. Input outside [0, 1],
        // or NaN, returns null.
        int x = (int) Math.min(this.width - 1, Math.floor(u * this.width));
        int y = (int) Math.min(this.height - 1, Math.floor(v * this.height));
        return new int[]{x, y};
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScreenResolution r)) return false;
        // Double.compare keeps equals consistent with Double.hashCode.
        return r.width == width && r.height == height && Double.compare(r.deviceScale, deviceScale) == 0;
    }

    @Override
    public int hashCode() {
        return (width * 31 + height) * 31 + Double.hashCode(deviceScale);
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + deviceScale;
    }
}

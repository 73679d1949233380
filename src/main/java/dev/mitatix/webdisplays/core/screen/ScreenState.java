/*
 * Holds one screen's settings as an immutable value and normalizes every input in the constructor:
 * the URL is trimmed and cut to MAX_URL_LENGTH, each side is clamped to MIN_SIDE..MAX_SIDE and
 * then both shrink together to fit MAX_AREA, a null facing or mode falls back to NORTH or WEB, and
 * volume is pinned to 0..100. Each with* method copies all fields through that constructor, so an
 * updated state is normalized again.
 */
package dev.mitatix.webdisplays.core.screen;

import java.util.UUID;

/**
 * Immutable value object describing the full logical state of a screen. Functional ("with*") updates
 * return a new, clamped state; {@link #equals} allows cheap change detection.
 */
public final class ScreenState {
    /** Hard min/max side length, in world blocks. */
    public static final float MIN_SIDE = 0.25F;
    public static final float MAX_SIDE = 64.0F;
    /** Maximum total surface area, in square blocks. */
    public static final float MAX_AREA = 500.0F;
    /** Maximum URL length; longer URLs are truncated. */
    public static final int MAX_URL_LENGTH = 2048;
    /** Default playback volume (0..100). */
    public static final int DEFAULT_VOLUME = 50;

    /**
     * Empty URL, a 1 by 1 block north-facing web screen, unowned, at default volume and without
     * keep-alive.
     */
    public static final ScreenState DEFAULT = new ScreenState(
            "", 1.0F, 1.0F, ScreenFacing.NORTH, ScreenMode.WEB, false, DEFAULT_VOLUME, null, false);

    /**
     * Never null, because clampUrl maps null to the empty string; equals and hashCode rely on
     * that.
     */
    private final String url;
    private final float width;
    private final float height;
    private final ScreenFacing facing;
    private final ScreenMode mode;
    private final boolean keepAspectRatio;
    private final int volume;
    /**
     * Null means unowned; equals compares it null-aware and hashCode counts it as 0.
     */
    private final UUID owner;
    private final boolean keepAlive;

    /**
     * All normalization lives here, so no state can hold raw input; for example volume 150 is
     * stored as 100 and -5 as 0.
     */
    public ScreenState(String url, float width, float height, ScreenFacing facing, ScreenMode mode,
                       boolean keepAspectRatio, int volume, UUID owner, boolean keepAlive) {
        this.url = clampUrl(url);
        float[] size = clampSize(width, height);
        this.width = size[0];
        this.height = size[1];
        this.facing = facing != null ? facing : ScreenFacing.NORTH;
        this.mode = mode != null ? mode : ScreenMode.WEB;
        this.keepAspectRatio = keepAspectRatio;
        this.volume = Math.max(0, Math.min(100, volume));
        this.owner = owner;
        this.keepAlive = keepAlive;
    }

    public String url() { return url; }
    public float width() { return width; }
    public float height() { return height; }
    public ScreenFacing facing() { return facing; }
    public ScreenMode mode() { return mode; }
    public boolean keepAspectRatio() { return keepAspectRatio; }
    public int volume() { return volume; }
    public UUID owner() { return owner; }
    public boolean keepAlive() { return keepAlive; }

    /** The mode actually honored by renderers: Web URLs that look like images render as Image. */
    public ScreenMode effectiveMode() {
        // Only WEB is overridden: a URL that ScreenUrls judges to be an image renders as IMAGE,
        // while the stored mode stays WEB for saving and comparison.
        if (mode == ScreenMode.WEB && ScreenUrls.looksLikeImage(url)) {
            return ScreenMode.IMAGE;
        }
        return mode;
    }

    public ScreenState withUrl(String url) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withSize(float width, float height) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withFacing(ScreenFacing facing) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withMode(ScreenMode mode) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withKeepAspectRatio(boolean keepAspectRatio) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withVolume(int volume) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withOwner(UUID owner) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    public ScreenState withKeepAlive(boolean keepAlive) {
        return new ScreenState(url, width, height, facing, mode, keepAspectRatio, volume, owner, keepAlive);
    }

    /**
     * Trimming happens before the length cut, so surrounding whitespace does not count toward
     * MAX_URL_LENGTH.
     */
    private static String clampUrl(String url) {
        if (url == null) return "";
        String trimmed = url.trim();
        return trimmed.length() > MAX_URL_LENGTH ? trimmed.substring(0, MAX_URL_LENGTH) : trimmed;
    }

    private static float[] clampSize(float width, float height) {
        float w = clampSide(width);
        float h = clampSide(height);
        float area = w * h;
        // Worked case: 64 by 64 gives area 4096, so scale is sqrt(500/4096) ≈ 0.349 and both sides
        // become about 22.36, an area near 500 with the square shape kept; 100 by 10 first clamps
        // to 64 by 10 (area 640), then scales by about 0.884 to roughly 56.6 by 8.84.
        if (area > MAX_AREA) {
            // Scale both sides down uniformly to honor the area cap while preserving the aspect ratio.
            float scale = (float) Math.sqrt(MAX_AREA / area);
            w = clampSide(w * scale);
            h = clampSide(h * scale);
        }
        return new float[] { w, h };
    }

    private static float clampSide(float side) {
        // NaN and both infinities fall to MIN_SIDE, so even positive infinity yields 0.25 rather
        // than MAX_SIDE.
        if (Float.isNaN(side) || Float.isInfinite(side)) return MIN_SIDE;
        return Math.max(MIN_SIDE, Math.min(MAX_SIDE, side));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScreenState s)) return false;
        // Float.compare on the sides agrees with Float.floatToIntBits in hashCode, so equal states
        // always hash alike.
        return Float.compare(s.width, width) == 0
                && Float.compare(s.height, height) == 0
                && keepAspectRatio == s.keepAspectRatio
                && volume == s.volume
                && keepAlive == s.keepAlive
                && url.equals(s.url)
                && facing == s.facing
                && mode == s.mode
                && (owner == null ? s.owner == null : owner.equals(s.owner));
    }

    @Override
    public int hashCode() {
        int r = url.hashCode();
        r = 31 * r + Float.floatToIntBits(width);
        r = 31 * r + Float.floatToIntBits(height);
        r = 31 * r + facing.hashCode();
        r = 31 * r + mode.hashCode();
        r = 31 * r + (keepAspectRatio ? 1 : 0);
        r = 31 * r + volume;
        r = 31 * r + (owner != null ? owner.hashCode() : 0);
        r = 31 * r + (keepAlive ? 1 : 0);
        return r;
    }

    @Override
    public String toString() {
        return "ScreenState{" + mode + " " + width + "x" + height + " " + facing + " vol=" + volume
                + (keepAlive ? " keepAlive" : "") + " url=" + url + '}';
    }
}

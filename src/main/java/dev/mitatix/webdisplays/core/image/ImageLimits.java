package dev.mitatix.webdisplays.core.image;

/**
 * Bounds applied when decoding and caching images. The constructor raises each value to its floor.
 */
public final class ImageLimits {

    /** Reglages par defaut. */
    public static final ImageLimits DEFAULT =
            new ImageLimits(1024, 300, 64 * 1024 * 1024L, 16 * 1024 * 1024L, 192 * 1024 * 1024L, 5000L);

    /** Plus grand cote apres reduction. */
    public final int maxSide;

    /** Frames conservees d'un GIF ; au-dela, on saute des frames. */
    public final int maxFrames;

    /** Flux compresse accepte. */
    public final long maxDownloadBytes;

    /** Memoire des pixels decodes, mesuree apres reduction. */
    public final long maxDecodedBytes;

    /** Taille maximale du cache. 0 = pas de cache. */
    public final long maxCacheBytes;

    public final long retryDelayMillis;

    /**
     * The decoded budget comes before the download size. DEFAULT means a 1024 px side, 300 frames,
     * 64 MiB decoded, 16 MiB download, 192 MiB cache and a 5000 ms retry.
     */
    public ImageLimits(int maxSide, int maxFrames, long maxDecodedBytes, long maxDownloadBytes,
            long maxCacheBytes, long retryDelayMillis) {
        this.maxSide = Math.max(16, maxSide);
        this.maxFrames = Math.max(1, maxFrames);
        this.maxDecodedBytes = Math.max(1024L, maxDecodedBytes);
        this.maxDownloadBytes = Math.max(1024L, maxDownloadBytes);
        this.maxCacheBytes = Math.max(0L, maxCacheBytes);
        this.retryDelayMillis = Math.max(0L, retryDelayMillis);
    }
}

/*
 * Holds decoded pixels as one or more ARGB frames of one size, each with a delay in milliseconds;
 * frameAt uses the summed delays to map any clock time onto a looping animation.
 */
package dev.mitatix.webdisplays.core.image;

public final class DecodedImage {

    private final int width;
    private final int height;
    private final int[][] frames;
    private final int[] delaysMillis;
    private final int totalDurationMillis;

    public DecodedImage(int width, int height, int[][] frames, int[] delaysMillis) {
        // Requires at least one frame and exactly one delay per frame; the arrays are stored as
        // passed, not copied.
        if (frames.length == 0) {
            throw new IllegalArgumentException("aucune frame");
        }
        if (frames.length != delaysMillis.length) {
            throw new IllegalArgumentException("frames et delais differents");
        }
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.delaysMillis = delaysMillis;
        // Summed in a long and capped at Integer.MAX_VALUE, so large delays cannot overflow the
        // int total.
        long total = 0;
        for (int d : delaysMillis) {
            total += d;
        }
        this.totalDurationMillis = (int) Math.min(Integer.MAX_VALUE, total);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int frameCount() {
        return frames.length;
    }

    public boolean isAnimated() {
        return frames.length > 1;
    }

    /** ARGB, ligne par ligne. */
    public int[] frame(int index) {
        return frames[index];
    }

    public int delayMillis(int index) {
        return delaysMillis[index];
    }

    public int totalDurationMillis() {
        return totalDurationMillis;
    }

    /** Index de frame pour un instant donne : boucle infinie. */
    public int frameAt(long timeMillis) {
        if (frames.length == 1 || totalDurationMillis <= 0) {
            return 0;
        }
        // With delays {100, 200, 50} and time 1000, floorMod gives 300; subtracting gives 200,
        // then 0, then -50, so the result is frame 2. floorMod also maps negative times into
        // range.
        long t = Math.floorMod(timeMillis, totalDurationMillis);
        for (int i = 0; i < delaysMillis.length; i++) {
            t -= delaysMillis[i];
            if (t < 0) {
                return i;
            }
        }
        return frames.length - 1;
    }

    /** Taille memoire des pixels decodes. */
    public long byteSize() {
        // Four bytes per ARGB pixel, computed in long to avoid int overflow.
        return (long) width * height * 4L * frames.length;
    }
}

package dev.mitatix.webdisplays.core.browser;

import java.nio.ByteBuffer;

/**
 * Destination cote hote des images de l'affichage.
 */
public interface FrameSink {

    /**
     * Televerse une region de l'image.
     */
    void upload(ByteBuffer buffer, int x, int y, int width, int height,
                int rowLength, int rowOffset, boolean invertY);
}

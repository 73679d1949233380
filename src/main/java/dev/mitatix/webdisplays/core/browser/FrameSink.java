package dev.mitatix.webdisplays.core.browser;

import java.nio.ByteBuffer;

/**
 * Destination cote hote des images de l'affichage.
 */
public interface FrameSink {

    /**
     * Televerse une region de l'image. {@code pixels} tient toujours l'image entiere (BGRA, une
     * ligne = {@code frameWidth} pixels) ; seul le rectangle sale a change depuis le dernier
     * envoi. {@code fullFrame} demande de (re)creer la texture et d'envoyer toute l'image.
     */
    void upload(ByteBuffer pixels, int frameWidth, int frameHeight, int dirtyX, int dirtyY,
                int dirtyWidth, int dirtyHeight, boolean fullFrame);
}

package dev.mitatix.webdisplays.core.image;

import java.io.IOException;

/**
 * Returns the whole resource at url as bytes. Any failure to read it is reported as IOException.
 */
public interface ImageFetcher {

    /**
     * @throws IOException si la source ne peut pas etre lue
     */
    byte[] fetch(String url) throws IOException;
}

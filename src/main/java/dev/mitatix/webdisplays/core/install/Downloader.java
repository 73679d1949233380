package dev.mitatix.webdisplays.core.install;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstraction d'acces au telechargement utilisee par {@link NativeInstaller}.
 */
public interface Downloader {

    /** Reponse de telechargement : flux de lecture et taille annoncee. */
    final class Download {
        public final InputStream stream;
        public final long contentLength;

        /**
         * contentLength only serves as the progress total when the manifest gives no positive
         * size; it never limits the download.
         */
        public Download(InputStream stream, long contentLength) {
            this.stream = stream;
            this.contentLength = contentLength;
        }
    }

    /** Ouvre l'URL. */
    Download open(String url) throws IOException;
}

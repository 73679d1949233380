/*
 * Opens an HTTP(S) download by following redirects by hand. Each hop opens a connection with
 * automatic redirects turned off, resolves a 3xx Location header against the current URL and tries
 * again, up to MAX_REDIRECTS hops. A 2xx response returns the still-open stream and the announced
 * length, and the caller must close that stream. Any other response disconnects and throws.
 */
package dev.mitatix.webdisplays.core.install;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * {@link Downloader} HTTP(S) : suit les redirections, y compris d'un hote ou d'un protocole a
 * l'autre, et echoue sur toute reponse autre que 2xx.
 */
public final class HttpsDownloader implements Downloader {

    private static final int MAX_REDIRECTS = 10;
    private static final int TIMEOUT_MILLIS = 30000;

    @Override
    public Download open(String url) throws IOException {
        URL current = new URL(url);
        // The loop runs MAX_REDIRECTS + 1 times: the first request plus 10 redirects. An eleventh
        // redirect falls out of the loop and throws.
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection c = (HttpURLConnection) current.openConnection();
            // Redirects are followed here, since HttpURLConnection won't switch protocols.
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            int code = c.getResponseCode();
            // A 3xx response without a Location header is not followed. It fails the 2xx check
            // below.
            if (code >= 300 && code < 400 && c.getHeaderField("Location") != null) {
                // A relative Location such as "/file" is resolved against the URL that answered.
                current = new URL(current, c.getHeaderField("Location"));
                c.disconnect();
                continue;
            }
            if (code / 100 != 2) {
                c.disconnect();
                throw new IOException("HTTP " + code + " pour " + current);
            }
            return new Download(c.getInputStream(), c.getContentLengthLong());
        }
        throw new IOException("Trop de redirections : " + url);
    }
}

/*
 * Downloads an image body over http or https into a byte array. It refuses other protocols,
 * non-2xx responses and any body larger than maxBytes. The cap is checked twice: against the
 * announced Content-Length before reading, and against the running byte count while reading, so no
 * more than the cap plus one read is ever buffered. The connection is disconnected on every path,
 * success or failure.
 */
package dev.mitatix.webdisplays.core.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Telecharge une image en http ou https, sans jamais lire plus de {@code maxBytes} octets.
 */
public final class HttpImageFetcher implements ImageFetcher {

    private static final int TIMEOUT_MILLIS = 15000;

    private final long maxBytes;
    /** User-Agent envoye ; null = celui de Java. */
    private final String userAgent;

    public HttpImageFetcher(long maxBytes, String userAgent) {
        this.maxBytes = maxBytes;
        this.userAgent = userAgent;
    }

    @Override
    public byte[] fetch(String url) throws IOException {
        URL u;
        try {
            // Any parsing failure, including an unchecked exception, is rethrown as IOException,
            // so callers handle a single exception type.
            u = new URL(url);
        } catch (Exception e) {
            throw new IOException("URL invalide : " + url, e);
        }
        // Lower-casing with Locale.ROOT makes "HTTPS" match, and the result does not depend on the
        // default locale's case rules.
        String protocol = u.getProtocol().toLowerCase(Locale.ROOT);
        if (!protocol.equals("http") && !protocol.equals("https")) {
            throw new IOException("Protocole non supporte : " + protocol);
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            int code = c.getResponseCode();
            // Integer division keeps only the class of the status: 200 and 204 pass, while 301,
            // 404 and 500 throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " pour " + url);
            }
            // An announced length over the cap is refused before reading; the count below also
            // catches a body without length or longer than announced.
            if (c.getContentLengthLong() > maxBytes) {
                throw new IOException("Image trop grosse (" + c.getContentLengthLong() + " octets) : " + url);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    total += n;
                    // For example, with maxBytes 100000, a first read of 65536 bytes passes, and a
                    // second full read brings the total to 131072 and throws before that chunk is
                    // written.
                    if (total > maxBytes) {
                        throw new IOException("Image au-dela de " + maxBytes + " octets : " + url);
                    }
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }
}

package dev.mitatix.webdisplays.core.image;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Image catalog shared by all displays.
 *
 * <p>Callers never run I/O. Missing entries are fetched and decoded on the
 * executor; {@link #acquire(String)} only creates/touches catalog state. This
 * class owns the decoded image bytes and each entry's load status.</p>
 */
public final class ImageService {

    public enum Status { LOADING, READY, FAILED }

    /** Clock seam so the failure-retry delay can be driven from outside. */
    public interface Clock { long millis(); }

    /** Listener seam so catalog eviction can clean dependent resources. */
    public interface EvictionListener {
        void onEvicted(String url, DecodedImage image);
    }

    /**
     * Status, image and error are volatile so a Handle can read them without the service lock.
     * failedAt, refCount and removed are only touched under that lock.
     */
    private static final class Entry {
        final String url;
        volatile Status status = Status.LOADING;
        volatile DecodedImage image;
        volatile String error;
        long failedAt;
        int refCount;
        boolean removed;
        Entry(String url) { this.url = url; }
    }

    private final ImageFetcher fetcher;
    private final ImageDecoder decoder;
    private final Executor executor;
    private final ImageLimits limits;
    private final Clock clock;
    private final LinkedHashMap<String, Entry> entries =
            new LinkedHashMap<String, Entry>(16, .75f, true); // LRU by access
    /**
     * Sum of byteSize() over READY entries still in the map; guarded by the service lock.
     */
    private long readyBytes;
    private volatile EvictionListener evictionListener;

    public ImageService(ImageFetcher fetcher, Executor executor, ImageLimits limits, Clock clock) {
        this.fetcher = fetcher;
        this.executor = executor;
        this.limits = limits;
        this.clock = clock;
        this.decoder = new ImageDecoder(limits);
    }

    /** Production wiring: HttpImageFetcher + capped-thread-pool + System.nanoTime(). */
    public static ImageService createDefault() {
        final ImageLimits limits = ImageLimits.DEFAULT;
        return new ImageService(new HttpImageFetcher(limits.maxDownloadBytes, null),
                defaultExecutor(), limits, new Clock() {
                    // nanoTime is monotonic, so wall-clock changes cannot shorten or stretch the
                    // retry delay; 2,500,000,000 ns gives 2500 ms.
                    public long millis() { return System.nanoTime() / 1000000L; }
                });
    }

    public void setEvictionListener(EvictionListener listener) { this.evictionListener = listener; }

    /**
     * Acquires one display reference. Re-acquire the handle whenever the URL
     * changes; release it when the screen/display leaves.
     */
    public Handle acquire(String url) {
        final Entry entry;
        final boolean startLoad;
        synchronized (this) {
            Entry e = entries.get(url);
            boolean start = false;
            if (e == null) {
                e = new Entry(url);
                entries.put(url, e);
                start = true;
            } else if (e.status == Status.FAILED
                    && clock.millis() - e.failedAt >= limits.retryDelayMillis) {
                e.status = Status.LOADING;
                e.error = null;
                start = true;
            }
            // Counted for every state, so a held FAILED or READY entry is never trimmed.
            e.refCount++;
            entry = e;
            startLoad = start;
        }
        // Submitted after leaving the lock, so a synchronous executor fetches and decodes without
        // holding the catalog lock.
        if (startLoad) load(entry);
        return new Handle(entry);
    }

    /** Current catalog byte total (READY entries only). */
    public synchronized long cachedBytes() { return readyBytes; }
    public synchronized int cachedCount() { return entries.size(); }

    /** Drops the whole catalog, then notifies the eviction listener. */
    public void clear() {
        final List<Entry> dropped;
        synchronized (this) {
            dropped = new ArrayList<Entry>(entries.values());
            entries.clear();
            readyBytes = 0;
            // Marked removed so in-flight loads discard their result and release() on old handles
            // does nothing; held handles now report FAILED.
            for (Entry e : dropped) { e.removed = true; e.status = Status.FAILED; e.error = "cache vide"; }
        }
        // Listener runs outside the lock; only entries that already had an image are reported.
        notifyEvicted(dropped);
    }

    private void load(final Entry entry) {
        executor.execute(new Runnable() {
            public void run() {
                DecodedImage decoded = null;
                String failure = null;
                try {
                    decoded = decoder.decode(fetcher.fetch(entry.url));
                } catch (Throwable t) {
                    // Any failure becomes the entry's error instead of escaping the worker.
                    final String message = t.getMessage();
                    failure = message != null ? message : t.getClass().getSimpleName();
                }
                complete(entry, decoded, failure);
            }
        });
    }

    private void complete(Entry entry, DecodedImage decoded, String error) {
        final List<Entry> evicted;
        synchronized (this) {
            // A load that finishes after clear() or trimming is dropped, and readyBytes stays
            // unchanged.
            if (entry.removed) return; // removed while in flight
            if (decoded != null) {
                entry.image = decoded;
                entry.status = Status.READY;
                // This can push readyBytes over maxCacheBytes; the trim below only lowers it by
                // evicting unreferenced READY entries.
                readyBytes += decoded.byteSize();
            } else {
                entry.status = Status.FAILED;
                entry.error = error;
                entry.failedAt = clock.millis();
            }
            evicted = trimLocked();
        }
        notifyEvicted(evicted);
    }

    /** Releases one acquired reference, then trims the catalog. */
    private void release(Entry entry) {
        final List<Entry> evicted;
        synchronized (this) {
            if (entry.removed) return;
            // Clamped at zero so an extra release cannot make the count negative.
            entry.refCount = Math.max(0, entry.refCount - 1);
            evicted = trimLocked();
        }
        notifyEvicted(evicted);
    }

    /** Caller holds the service lock. */
    private List<Entry> trimLocked() {
        // Unreferenced failures whose retry delay has passed are dropped first.
        final long now = clock.millis();
        for (Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator(); it.hasNext();) {
            Entry e = it.next().getValue();
            // Expired failures are dropped silently: they carry no image and never reach the
            // listener.
            if (e.refCount == 0 && e.status == Status.FAILED
                    && now - e.failedAt >= limits.retryDelayMillis) {
                it.remove();
                e.removed = true;
            }
        }

        List<Entry> evicted = null;
        // Unreferenced ready images are evicted in LRU order until under the byte limit.
        for (Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
             readyBytes > limits.maxCacheBytes && it.hasNext();) {
            Entry e = it.next().getValue();
            if (e.refCount <= 0 && e.status == Status.READY) {
                it.remove();
                e.removed = true;
                readyBytes -= e.image.byteSize();
                if (evicted == null) evicted = new ArrayList<Entry>();
                evicted.add(e);
            }
        }
        // Null when nothing was evicted; notifyEvicted accepts null.
        return evicted;
    }

    private void notifyEvicted(List<Entry> evicted) {
        // Read once so a concurrent setEvictionListener cannot swap the listener mid-loop.
        EvictionListener listener = evictionListener;
        if (listener == null || evicted == null) return;
        for (Entry e : evicted) if (e.image != null) listener.onEvicted(e.url, e.image);
    }

    private static ExecutorService defaultExecutor() {
        final AtomicInteger counter = new AtomicInteger();
        // Two workers with an unbounded queue. Core timeout lets idle threads exit after 30 s, and
        // daemon threads never hold up JVM exit.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "WebDisplays-Images-" + counter.incrementAndGet());
                        t.setDaemon(true);
                        t.setPriority(Thread.MIN_PRIORITY);
                        return t;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /** One display's reference onto a catalog entry. Call {@link #release()} when done. */
    public final class Handle {
        private final Entry entry;
        private boolean released;

        private Handle(Entry entry) { this.entry = entry; }

        public String url() { return entry.url; }
        public Status status() { return entry.status; }
        /** Non-null only when {@link #status()} is READY. */
        public DecodedImage image() { return entry.status == Status.READY ? entry.image : null; }
        public String error() { return entry.error; }

        public void release() {
            // Per-handle flag makes release idempotent, so one handle never decrements the shared
            // count twice.
            synchronized (this) {
                if (released) return;
                released = true;
            }
            ImageService.this.release(entry);
        }
    }
}

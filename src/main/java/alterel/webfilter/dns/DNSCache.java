/*
 * Holds one static DNS cache map; clear() empties it while holding the class lock.
 */
package alterel.webfilter.dns;

public final class DNSCache {
    private static final Object LOCK = new Object();

    private static final DNSCacheMap cache = new DNSCacheMap();

    public static void clear() {
        synchronized (LOCK) {
            cache.clear();
        }
    }

}

/*
 * Exposes a static stop() whose body is empty, so calling it has no effect.
 */
package alterel.webfilter.dns;

public final class DNSTunnel {

    private static final Object LOCK = new Object();

    public static void stop() {
    }
}

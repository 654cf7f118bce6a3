/*
 * Splits a host[:port][/path] string into its host and its path, after dropping any text up to and
 * including the first "://"; both public methods share withoutScheme for that step.
 */
package f0.net;

import f0.utils.Strings;

/**
 * Parts of "host[:port][/path]" (an optional "scheme://" first is skipped).
 */
public final class Hostnames {
    private Hostnames() {
    }

    private static String withoutScheme(String url) {
        final String text = Strings.trimToEmpty(url);
        final int scheme = text.indexOf("://");
        return scheme < 0 ? text : text.substring(scheme + 3);
    }

    public static String extractHost(String url) {
        String host = withoutScheme(url);
        final int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        final int colon = host.lastIndexOf(':');
        // The port is stripped only when the host part has exactly one colon, so
        // "example.com:8080" gives "example.com" while "::1" comes back whole.
        return colon >= 0 && host.indexOf(':') == colon ? host.substring(0, colon) : host;
    }

    /** The part after the first '/', or "". */
    public static String extractPath(String url) {
        final String text = withoutScheme(url);
        final int slash = text.indexOf('/');
        return slash < 0 ? "" : text.substring(slash + 1);
    }
}

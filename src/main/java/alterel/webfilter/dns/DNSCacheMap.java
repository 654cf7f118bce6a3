/*
 * LinkedHashMap subclass used as the DNS cache; it adds no behaviour.
 */
package alterel.webfilter.dns;

import java.util.LinkedHashMap;

final class DNSCacheMap extends LinkedHashMap {

}

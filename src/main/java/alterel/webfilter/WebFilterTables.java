/*
 * Package-wide fixed tables of 100 boolean flags and 100 group ids.
 */
package alterel.webfilter;

final class WebFilterTables {
    protected static final boolean[] flags = new boolean[100];
    protected static final int[] groupIds = new int[100];
}

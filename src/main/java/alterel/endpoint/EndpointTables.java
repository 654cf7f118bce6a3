/*
 * Holds two tables of fourteen EndpointHost entries each, filled with cleared entries at class
 * load so that every slot starts non-null.
 */
package alterel.endpoint;

public final class EndpointTables {
	protected final static EndpointHost[] hosts = new EndpointHost[14];
	protected final static EndpointHost[] hostsBackup = new EndpointHost[14];

	static {
		// Initialize hostsBackup
		for (int i = 0; i < hostsBackup.length; i++) {
			hostsBackup[i] = new EndpointHost();
		}

		// Initialize hosts
		for (int i = 0; i < hosts.length; i++) {
			hosts[i] = new EndpointHost();
		}
	}
}

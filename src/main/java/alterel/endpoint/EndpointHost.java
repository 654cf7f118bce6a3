/*
 * Holds one endpoint server entry with its serial number and secret, and is comparable by host and
 * port. compareHosts is the single key shared by ordering, equality and hashing.
 */
package alterel.endpoint;

import android.text.TextUtils;

import f0.utils.Strings;

public final class EndpointHost implements Comparable {
	public String host;
	public String port;
	public String serialNumber;
	public String secret;

	public EndpointHost() {
		clear();
	}

	public EndpointHost(final String host, final String port) {
		clear();
		this.host = host;
		this.port = port;
	}

	private int compareHosts(EndpointHost other) {
		String thisKey = Strings.nullToEmpty(this.host).toLowerCase();
		String otherKey = Strings.nullToEmpty(other.host).toLowerCase();
		int result = thisKey.compareTo(otherKey);

		// Port only breaks ties, and it compares as a string, so "443" sorts before "8010".
		if (result == 0) {
			thisKey = portOrDefault(this.port);
			otherKey = portOrDefault(other.port);
			result = thisKey.compareTo(otherKey);
		}

		return result;
	}

	private static String portOrDefault(final String port) {
		return TextUtils.isEmpty(port) ? "8010" : port;
	}

	public final String getPort() {
		return portOrDefault(this.port);
	}

	public final void clear() {
		this.host = null;
		// A cleared entry holds the default port rather than null, so getPort returns it unchanged
		// and saveHosts stores it as absent.
		this.port = "8010";
		this.serialNumber = this.secret = null;
	}

	@Override
	public final int compareTo(Object other) {
		// Throws ClassCastException when other is not an EndpointHost.
		return compareHosts((EndpointHost) other);
	}

	/**
	 * Equality and the hash code follow compareHosts, so host case and a defaulted port are ignored.
	 */
	@Override
	public final boolean equals(Object other) {
		if (other instanceof EndpointHost)
			return compareHosts((EndpointHost) other) == 0;
		else
			return this == other;
	}

	@Override
	public final int hashCode() {
		return (getHost() + ":" + getPort()).hashCode();
	}

	public final String getHost() {
		return Strings.nullToEmpty(host).toLowerCase();
	}

}

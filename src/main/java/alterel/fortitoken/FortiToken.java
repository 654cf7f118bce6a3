/*
 * Holds the one static OtpPIN that token loads in this package read through FortiToken.pin.
 */
package alterel.fortitoken;

public final class FortiToken {
	public static final OtpPIN pin = new OtpPIN(null);
	
	@SuppressWarnings("unused")
	public static void start() {}
}

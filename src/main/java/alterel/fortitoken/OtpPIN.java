package alterel.fortitoken;

/**
 * The PIN of the token app, sent with every token query. The user enters it on the token input
 * screen.
 */
public final class OtpPIN {
	public String value;

	public OtpPIN(String value) {
		this.value = value;
	}
}

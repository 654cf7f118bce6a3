/*
 * ArrayList of OtpToken that starts with room for four entries.
 */
package alterel.fortitoken;

import java.util.ArrayList;

public final class OtpTokenList extends ArrayList<OtpToken> {
	public OtpTokenList() {
		super(4);
	}
}

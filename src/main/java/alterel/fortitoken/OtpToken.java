/*
 * Immutable record of one provider row; each field goes through Strings.normalize before it is
 * stored, and toString adds nothing beyond Object's.
 */
package alterel.fortitoken;

import f0.utils.Strings;

final class OtpToken {
	public final String name;
	public final String serialNumber;
	public final String otp;

	public OtpToken(String name, String serialNumber, String otp) {
		this.name = Strings.normalize(name);
		this.serialNumber = Strings.normalize(serialNumber);
		this.otp = Strings.normalize(otp);
    }
	
	@Override
	public final String toString() {
		return super.toString();
	}
}

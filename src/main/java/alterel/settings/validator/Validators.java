package alterel.settings.validator;

/**
 * Values the validators accept.
 */
public final class Validators {
	/**
	 * Every dotted IPv4 netmask, from 0.0.0.0 to 255.255.255.255.
	 */
	public static final String[] ipv4Masks = new String[33];

	static {
		for (int bits = 0; bits <= 32; bits++) {
			final long mask = (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
			ipv4Masks[bits] = (mask >> 24) + "." + ((mask >> 16) & 0xFF) + "." + ((mask >> 8) & 0xFF) + "." + (mask & 0xFF);
		}
	}
}

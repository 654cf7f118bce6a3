/*
 * The token codes of the token app stand-in (TokenProvider) and of the gateway stand-in that
 * checks them: RFC 6238 TOTP of a token's secret (hex), HMAC-SHA1, 30 s steps, 6 digits.
 */
package stubs.otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Totp {
	private Totp() {
	}

	public static String code(String hexSecret, long millis) {
		final byte[] key = new byte[hexSecret.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(hexSecret.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			final byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
			final int o = h[h.length - 1] & 0xf;
			final int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | h[o + 3] & 0xff;
			return String.format(Locale.ROOT, "%06d", bin % 1000000);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

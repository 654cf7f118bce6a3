package alterel.start;

import f0.utils.EncryptorAES;

/**
 * Holds the cipher UpgradeProfile uses for values under the plain keys.
 */
final class UpgradeProfile_v5_2_6_0104 {

	/** Cipher for values stored by version 5.2.6.0104.*/
	static final EncryptorAES cipher = new EncryptorAES("PASSWORD_PLACEHOLDER",
			new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
}

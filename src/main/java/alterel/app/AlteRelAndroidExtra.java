/*
 * Device checks and key building used by AlteRelAndroid's static initializers. buildEncryptionKey
 * folds the serial number and ANDROID_ID into 32 bytes and returns them as 64 lowercase hex
 * characters. createAesEncryptor reuses that key. The OS check splits the release string into
 * single characters and parses each one to an int.
 */
package alterel.app;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import f0.android.Android;
import f0.android.AndroidExtra;
import f0.utils.EncryptorAES;
import f0.utils.Strings;

import java.util.regex.PatternSyntaxException;

public class AlteRelAndroidExtra extends AndroidExtra {
    protected static boolean isOsVersionSupported() {
        boolean supported = false;
        // Only KitKat gets the release-string check. Every other SDK level is reported as
        // supported.
        if (Build.VERSION_CODES.KITKAT == Build.VERSION.SDK_INT) {
            final String osVersionString = Build.VERSION.RELEASE;
            if (!TextUtils.isEmpty(osVersionString)) {
                final int[] splitTokens = parseIntArray(splitToChars(osVersionString));
                // The third-token clause reduces to splitTokens[2] >= 3. The first two tokens must
                // both equal 4.
                supported = null != splitTokens && 3 <= splitTokens.length && 4 == splitTokens[0] &&
                        4 == splitTokens[1] &&
                        (splitTokens[2] < 0 || splitTokens[2] > 2) && 3 <= splitTokens[2];
            }
        } else {
            supported = true;
        }
        return supported;
    }

    protected static boolean isEmulator() {
        return "".equals(Build.MODEL) && "".equals(Build.PRODUCT);
    }

    protected static EncryptorAES createAesEncryptor() {
        // Built the same way as AlteRelAndroid.encryptionKey, so on the same device both hold the
        // same key.
        String key = buildEncryptionKey();
        byte[] iv = new byte[] {};
        return new EncryptorAES(key, iv);
    }
    protected static String buildEncryptionKey() {
        String id = "";
        // A null serial or ANDROID_ID adds nothing instead of the text "null".
        id += Strings.nullToEmpty(Build.SERIAL);
        id += Strings.nullToEmpty(Settings.Secure.getString(Android.application.getContentResolver(), Settings.Secure.ANDROID_ID));
        id = TextUtils.isEmpty(id) ? "" : id;
        // Doubles the id until it is at least 32 characters long. For example, 10 characters
        // become 20 and then 40.
        for (; id.length() < 32; id += id) {
        }
        final byte[] buf = id.getBytes(Android.UTF_8);
        byte[] dest = new byte[32];
        for (int i = 0; i < buf.length; ++i) {
            // XOR-folds every byte into 32 slots. With 40 bytes, bytes 32 to 39 are mixed into
            // slots 0 to 7.
            dest[i % dest.length] ^= buf[i];
        }
        final StringBuilder builder = new StringBuilder(64);
        for (byte b : dest) {
            final char[] hex = new char[2];
            char[] symbols = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // The shift sign-extends negative bytes, and the 0x0F mask keeps the index in the
            // range 0 to 15. For example, byte -1 becomes "ff".
            hex[0] = symbols[(b >> 4) & 0x0F];
            hex[1] = symbols[(b) & 0x0F];
            builder.append(new String(hex));
        }
        return builder.toString();
    }
    /**
     * Returns null for null input. Entries are preset to -1, so any entry that fails to parse,
     * such as "." or an empty string, stays -1.
     */
    private static int[] parseIntArray(String[] input) {
        int[] output = null;
        if (input != null) {
            final int len = input.length;
            output = new int[len];
            for (int i = 0; i < len; ++i) {
                output[i] = -1;
            }
            for (int i = 0; i < len; ++i) {
                try {
                    output[i] = Integer.valueOf(input[i]);
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
        }
        return output;
    }

    private static String[] splitToChars(String input) {
        String[] output = null;
        try {
            // The negative limit keeps trailing empty strings instead of dropping them.
            output = input.split("", -1);
        } catch (PatternSyntaxException e) {
            // Ignore
        }
        return output;
    }

}

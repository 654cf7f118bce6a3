/*
 * Null-tolerant string helpers: trimming map and preference values, joining non-empty values, hex
 * encoding and decoding, and parsing numbers with a fallback instead of an exception. Most methods
 * map null to "" or to a default, so callers need no null checks of their own.
 */
package f0.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.android.Android;

import java.util.Map;

@SuppressWarnings("unused")
public final class Strings {

    /**
     * A null map, missing key or null value gives ""; other values go through toString, so a
     * stored Integer 5 gives "5".
     */
    public static String getTrimmed(Map map, String key) {
        final Object valObj = map == null ? null : map.get(key);
        return valObj == null ? "" : Strings.nullToEmpty(valObj.toString()).trim();
    }

    /**
     * Null gives "", anything else is trimmed.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Whitespace-only text also ends as "" after trimming.
     */
    public static String trimToEmpty(CharSequence text) {
        return TextUtils.isEmpty(text) ? "" : text.toString().trim();
    }

    /**
     * Reads all entries, so values of any stored type come back as their trimmed toString.
     */
    public static String getPreference(SharedPreferences preferences, String key) {
        return getTrimmed(preferences.getAll(), key);
    }

    /**
     * Joins the non-empty values with the delimiter.
     *
     * @param joint  delimiter
     * @param values strings to join
     * @return delimited String
     */
    public static String join(CharSequence joint, CharSequence... values) {
        // The delimiter goes only between kept values: join(",", "a", "", null, "b") gives "a,b".
        StringBuilder joined = new StringBuilder(100);
        if (values != null) {
            CharSequence prefix = "";
            for (CharSequence value : values) {
                if (!TextUtils.isEmpty(value)) {
                    joined.append(prefix).append(value);
                    prefix = joint;
                }
            }
        }
        return joined.toString();
    }

    public static String toHex(byte[] bytes) {
        String hex = "";
        if (bytes != null) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            // Each byte widens to a sign-extended int, and the masks keep only its nibbles: (byte)
            // 0xAF is -81, so the high index is 0xA and the low 0xF, giving "AF".
            for (int b : bytes) {
                sb.append((char) hexDigits[(b >> 4) & 0x0f]);
                sb.append((char) hexDigits[(b >> 0) & 0x0f]);
            }
            hex = sb.toString();
        }
        return hex;
    }

    public static byte[] fromHex(String hex) {
        byte[] data = new byte[0];
        if (hex != null) {
            // An odd-length string drops its last character: "abc" gives one byte.
            data = new byte[hex.length() / 2];
            int idx = 0;
            for (int i = 0; i < data.length; i++) {
                // Two characters make one byte, high nibble first: "0aF3" gives 0x0A and 0xF3.
                data[i] = (byte) ((Character.digit(hex.charAt(idx++), 16) << 4) & 0xf0);
                data[i] |= (byte) ((Character.digit(hex.charAt(idx++), 16) << 0) & 0x0f);
            }
        }
        return data;
    }

    private static final byte[] hexDigits = "0123456789ABCDEF".getBytes(Android.UTF_8);

    public static String nullToEmpty(final CharSequence val) {
        String text = (val == null) ? null : val.toString();
        return (text == null) ? "" : text;
    }

    /**
     * Null and "" compare equal.
     */
    public static boolean equals(CharSequence A, CharSequence B) {
        return Strings.nullToEmpty(A).equals(Strings.nullToEmpty(B));
    }

    /**
     * Null, empty, non-numeric or overflowing text gives def; surrounding spaces also fail, so "
     * 7" gives def.
     */
    public static int parseIntOr(final CharSequence text, final int def) {
        int value = def;
        if (!TextUtils.isEmpty(text)) {
            try {
                value = Integer.parseInt(text.toString());
            } catch (NumberFormatException e) { /*silence*/ }
        }
        return value;
    }

    public static int parseIntOrZero(final CharSequence text) {
        return parseIntOr(text, 0);
    }

    /**
     * Same rules as parseIntOr, over the long range, with 0 as the fallback.
     */
    public static long parseLongOrZero(final CharSequence text) {
        long value = 0;
        if (false == TextUtils.isEmpty(text)) {
            try {
                value = Long.parseLong(text.toString());
            } catch (NumberFormatException e) { /*silence*/ }
        }
        return value;
    }
}

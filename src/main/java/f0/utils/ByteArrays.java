/*
 * Checks that a byte array is well-formed UTF-8 by running a fresh decoder over it, which reports
 * malformed input as an exception instead of replacing it.
 */
package f0.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public final class ByteArrays {
    private ByteArrays() {
    }

    /** False for null. */
    public static boolean isValidUtf8(byte[] data) {
        if (data == null) {
            return false;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(data));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}

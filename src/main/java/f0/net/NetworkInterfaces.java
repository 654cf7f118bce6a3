/*
 * Formats an interface's hardware address as lower-case hex pairs joined by colons, or gives ""
 * when the interface has no address or throws.
 */
package f0.net;

import java.net.NetworkInterface;
import java.net.SocketException;

public final class NetworkInterfaces {
    private NetworkInterfaces() {
    }

    /** "aa:bb:cc:dd:ee:ff", or "" when there is none. */
    public static String hardwareAddressOf(NetworkInterface networkInterface) {
        final StringBuilder sb = new StringBuilder();
        try {
            final byte[] mac = networkInterface.getHardwareAddress();
            if (mac != null) {
                for (byte b : mac) {
                    // The 0xff mask turns a negative byte such as -1 into 255, printed "ff"; no
                    // separator goes before the first pair.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
                }
            }
        } catch (SocketException e) {
            // no address
        }
        return sb.toString();
    }
}

package f0.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Literal addresses only: nothing here asks DNS.
 */
public final class InetAddresses {
    public static final InetAddress ANY_ADDRESS = addressFromInt(0);

    private InetAddresses() {
    }

    /** The literal IPv4 or IPv6 address, or null. */
    public static InetAddress resolveHost(String host) {
        try {
            return com.google.common.net.InetAddresses.forString(host.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The literal dotted-quad address, or null. */
    public static Inet4Address resolveIpv4(String host) {
        final InetAddress address = host == null || host.indexOf(':') >= 0 ? null : resolveHost(host);
        return address instanceof Inet4Address ? (Inet4Address) address : null;
    }

    /** An address held as an int with the least significant byte first (DhcpInfo, WifiInfo). */
    public static InetAddress addressFromInt(int address) {
        try {
            return InetAddress.getByAddress(new byte[] {(byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24)});
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
    }

    /** The address without scope id, or "" for null. */
    public static String hostAddressOf(InetAddress address) {
        if (address == null) {
            return "";
        }
        final String text = address.getHostAddress();
        final int scope = text.indexOf('%');
        return scope < 0 ? text : text.substring(0, scope);
    }

    /** 32 for IPv4, 128 for IPv6. */
    public static int addressBitLength(InetAddress address) {
        return address.getAddress().length * 8;
    }
}

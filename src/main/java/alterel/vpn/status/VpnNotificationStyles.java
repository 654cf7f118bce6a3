/*
 * Notification styles. Only GREEN selects the VPN icon, and UNKNOWN leaves the stored style as it
 * is.
 */
package alterel.vpn.status;

public enum VpnNotificationStyles
{
    YELLOW,
    GREEN,
    RED,
    WHITE,
    UNKNOWN,
}

package f0.net;

import android.content.Intent;
import android.provider.Settings;

import com.google.common.net.InternetDomainName;

import f0.android.Android;
import f0.utils.Strings;

public final class Networks {
    private Networks() {
    }

    /** Turns Wi-Fi on; where apps may not (API 29+), opens the Wi-Fi panel instead. */
    public static boolean enableWifi() {
        if (Android.wifiManager != null && Android.wifiManager.setWifiEnabled(true)) {
            return true;
        }
        try {
            Android.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /** Null, blank or the unspecified address 0.0.0.0. */
    public static boolean isEmpty(String address) {
        final String text = Strings.trimToEmpty(address);
        return text.isEmpty() || "0.0.0.0".equals(text);
    }

    public static boolean isIpv4Address(String text) {
        return InetAddresses.resolveIpv4(text) != null;
    }

    /** A host name (RFC 1123) or a literal address. */
    public static boolean isValidHostname(String text) {
        return text != null && (InetAddresses.resolveHost(text) != null || InternetDomainName.isValid(text));
    }

    /** 1 to 65535. */
    public static boolean isValidPort(String text) {
        final int port = Strings.parseIntOr(Strings.trimToEmpty(text), 0);
        return port >= 1 && port <= 65535;
    }
}

/*
 * Holds app-wide values computed once, when the class is first loaded: the emulator and OS support
 * flags, the app name, a device-derived encryption key and the main session. A checkNotNull
 * failure in any initializer aborts class initialization, so every later use of the class fails
 * too.
 */
package alterel.app;

import com.fortinet.alterel_vpn.R;
import com.google.common.base.Preconditions;

import f0.android.Android;
import f0.net.InetAddresses;
import f0.utils.SendFeedbackEmail;

import alterel.main.MainSession;

public final class AlteRelAndroid {
    public static final boolean isEmulator = AlteRelAndroidExtra.isEmulator();

    public static final boolean isOsSupported = AlteRelAndroidExtra.isOsVersionSupported();

    public static final String appName = Preconditions
            .checkNotNull(Android.resources.getString(R.string.app_name));

    public static final String encryptionKey;

    public static final MainSession mainSession;

    static {
        // The built-in addresses are parsed; their results are not kept
        InetAddresses.resolveIpv4("");
        InetAddresses.resolveIpv4("");
        InetAddresses.resolveIpv4("");
        InetAddresses.resolveIpv4("");
        encryptionKey = Preconditions.checkNotNull(AlteRelAndroidExtra.buildEncryptionKey());
        // AlteRelApplication.session must already be set before this class is first touched, or
        // loading the class throws.
        mainSession = Preconditions.checkNotNull(AlteRelApplication.session);
    }

    public static void sendFeedback() {
        SendFeedbackEmail.send("");
    }
}

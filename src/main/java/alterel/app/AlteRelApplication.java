package alterel.app;

import f0.android.AbstractApplication;
import f0.android.Android;

import alterel.endpoint.Endpoint;
import alterel.endpoint.EndpointPrefs;
import alterel.main.MainSession;
import alterel.main.main.MainActivity;
import alterel.vpn.VpnBroadcastReceiver;
import alterel.webfilter.WebFilter;

import java.util.concurrent.TimeUnit;

/**
 * The manifest's application: fills the app globals and holds the quit flag.
 */
public final class AlteRelApplication extends AbstractApplication {
    /** Length of the VPN trial, counted from the date the app was first seen unlicensed. */
    public static final long VPN_TRIAL_PERIOD_MILLIS = TimeUnit.DAYS.toMillis(30);

    public static MainSession session;
    public static VpnBroadcastReceiver vpnBroadcastReceiver;
    /** Set while a new tarball is being installed. */
    public static volatile boolean installingTarball;
    private static volatile boolean quitting;

    @Override
    protected void onInitialize() {
        Android.encryptor = Android.cipher = AlteRelAndroidExtra.createAesEncryptor();
        Android.preferences = Android.settings = new AlteRelPreferences();
        session = new MainSession();
        vpnBroadcastReceiver = new VpnBroadcastReceiver();
        VpnBroadcastReceiver.startReceiver();
        Endpoint.start();
        WebFilter.start();
    }

    /** Disconnects, then ends the app once the VPN is idle. */
    public static void quit() {
        if (!quitting) {
            quitting = true;
            VpnBroadcastReceiver.stopReceiver();
            PerformQuitApplication.quit(MainActivity.controller);
        }
    }

    public static boolean isQuitting() {
        return quitting;
    }

    public static boolean isExiting() {
        return quitting;
    }

    public static boolean isTerminating() {
        return quitting;
    }

    /** Standalone: the endpoint feature is off, so nothing asks the endpoint. */
    public static boolean isStandalone() {
        return !Endpoint.isEnabled();
    }

    /** True once the trial period has passed since the unlicensed date was stored. */
    public static boolean vpnTrialPeriodIsOver() {
        final long since = EndpointPrefs.getUnlicensedDate();
        return since != 0L && System.currentTimeMillis() - since > VPN_TRIAL_PERIOD_MILLIS;
    }
}

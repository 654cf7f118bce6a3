/*
 * Builds a dialog that asks to enable the network before a profile is connected. Yes dismisses it,
 * turns Wi-Fi on through Networks.enableWifi, then starts the profile through
 * DialogLoginCredentialsBuilder.connectProfile, which may connect directly or ask for credentials.
 * The neutral button dismisses the dialog and opens the system Wi-Fi settings screen instead,
 * without connecting.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.net.Networks;

import alterel.vpn.profile.VpnProfile;

final class DialogLoginEnableWiFiBuilder extends AbstractDialogBuilder {

    final VpnProfile profile;

    public DialogLoginEnableWiFiBuilder(VpnProfile profile) {
        this.profile = profile;
    }

    @Override
    public Dialog createDialog(final AbstractActivity activity, final AbstractDialogFragment fragment) {

        final AlertBuilder builder = new AlertBuilder(fragment);

        DialogInterface.OnClickListener enableListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.dismissDialog();
                // Wi-Fi is enabled and the profile is started right after, with no wait here for
                // the network to come up.
                Networks.enableWifi();
                DialogLoginCredentialsBuilder.connectProfile(profile);
            }
        };

        DialogInterface.OnClickListener configureListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.dismissDialog();
                // The Wi-Fi settings intent is started from MainActivity.instance rather than from
                // the activity passed to createDialog.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                MainActivity.instance.startActivity(intent);
            }
        };

        builder.setTitle(R.string.enable_network_title);
        builder.setMessage(R.string.enable_network_detail);

        builder.setPositiveButton(android.R.string.yes, enableListener);
        builder.setNeutralButton(R.string.enable_network_configure, configureListener);

        return builder.create();
    }
}

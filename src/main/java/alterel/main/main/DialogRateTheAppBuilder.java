/*
 * Builds the rating prompt: a dialog with three buttons that the user cannot cancel, and that
 * records the user's choice in the "RateTheApp" preferences. The rate and no-thanks buttons both
 * go through optOutOfRatePrompt, which sets the opt-out flag and clears the displaying flag. Rate
 * goes on to open the app's Play Store page only if that write committed. Remind-me-later instead
 * clears the launch counter, clears the displaying flag and stores the current time under the
 * reminder key.
 */
package alterel.main.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.AbstractDialogBuilder;
import f0.android.AbstractDialogFragment;
import f0.android.AlertBuilder;
import f0.android.Android;

import java.util.Date;

final class DialogRateTheAppBuilder extends AbstractDialogBuilder {

    /**
     * Writes both flags through one editor and commits synchronously, so the return value tells
     * callers whether the write reached storage.
     */
    static boolean optOutOfRatePrompt() {
        SharedPreferences.Editor editor = Android.getPreferences("RateTheApp").edit();
        editor.putBoolean("rta_opt_out", true);
        editor.putBoolean("rta_displaying_prompt", false);
        return editor.commit();
    }

    @Override
    public final Dialog createDialog(AbstractActivity ctxt, final AbstractDialogFragment parent) {
        AlertBuilder builder = new AlertBuilder(parent, null);

        DialogInterface.OnClickListener rateListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int btn) {
                // On a failed commit nothing else happens: the dialog stays open and the store is
                // not launched, so the user can press again.
                if (optOutOfRatePrompt()) {
                    parent.close();
                    String packageName = Android.PACKAGE_NAME;
                    // The URL appends the runtime package name as the id query parameter, e.g.
                    // package "a.b" gives ...details?id=a.b.
                    String url = "https://play.google.com/store/apps/details?id=" + packageName;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.instance.startActivity(i);
                }
            }
        };

        DialogInterface.OnClickListener noThanksListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int btn) {
                // Unlike the rate button, this closes first and ignores the commit result.
                parent.close();
                optOutOfRatePrompt();
            }
        };

        DialogInterface.OnClickListener remindMeLaterListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface di, int btn) {
                parent.close();
                SharedPreferences.Editor editor = Android.getPreferences("RateTheApp").edit();
                editor.remove("rta_launch_times");
                editor.putBoolean("rta_displaying_prompt", false);
                // Stores the current time as milliseconds since the epoch.
                editor.putLong("rta_reminder_request", (new Date()).getTime());
                editor.commit();
            }
        };

        // Because the dialog cannot be cancelled, it is dismissed only through one of the three
        // buttons, and each of them calls parent.close().
        builder.applyCancelable(false);
        builder.setTitle(R.string.alterel_rate_title);
        builder.setMessage(R.string.alterel_rate_message);
        builder.setPositiveButton(R.string.alterel_rate_yes,
                rateListener);
        builder.setNegativeButton(R.string.alterel_rate_no,
                noThanksListener);
        builder.setNeutralButton(R.string.alterel_rate_later,
                remindMeLaterListener);
        return builder.create();
    }
}

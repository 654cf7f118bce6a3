/*
 * Decides when to show a rate-the-app prompt, using values kept in the "RateTheApp" preferences.
 * onStart increments and stores the launch count, then loads the count, the reminder date and the
 * opt-out flag into static fields. showRatePromptIfDue relies on those fields, so onStart must run
 * first for them to match storage.
 */
package alterel.main.main;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import f0.android.Android;

import java.util.Date;

public class RateTheApp {
    private static Date reminderDate = new Date();
    private static int launchTimes = 0;
    private static boolean optedOut = false;

    public static void onStart() {
        SharedPreferences preferences = Android.getPreferences("RateTheApp");
        SharedPreferences.Editor editor = preferences.edit();
        // Incremented and committed before reading back, so the first launch reads 1.
        editor.putInt("rta_launch_times", preferences.getInt("rta_launch_times", 0) + 1);
        editor.commit();

        // With no stored reminder, Date(0) is used, so the one-day wait is already over.
        reminderDate = new Date(preferences.getLong("rta_reminder_request", 0));
        launchTimes = preferences.getInt("rta_launch_times", 0);
        optedOut = preferences.getBoolean("rta_opt_out", false);
    }

    public static void showRatePromptIfDue() {
        SharedPreferences preferences = Android.getPreferences("RateTheApp");
        boolean rateReminderDue = true;
        SharedPreferences.Editor editor = preferences.edit();
        // Due after at least three launches and one day since the reminder request
        if (optedOut) {
            rateReminderDue = false;
        } else if (launchTimes < 3) {
            rateReminderDue = false;
        } else if (new Date().getTime() - reminderDate.getTime() < DateUtils.DAY_IN_MILLIS) {
            rateReminderDue = false;
        }

        // The displaying flag is committed before the dialog opens and is not cleared here, so
        // this method shows the prompt only once.
        if (rateReminderDue && !preferences.getBoolean("rta_displaying_prompt", false)) {
            editor.putBoolean("rta_displaying_prompt", true);
            editor.commit();
            MainActivity.controller.showDialog(new DialogRateTheAppBuilder());
        }
    }
}

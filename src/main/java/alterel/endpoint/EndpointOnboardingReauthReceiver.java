/*
 * Handles a broadcast that marks onboarding reauthentication as required: it stores the flag value
 * 1, schedules a main screen reset and posts a notification that cancels on tap and opens
 * MainActivity.
 */
package alterel.endpoint;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractApplication;
import f0.android.Android;

import alterel.main.MainScreen;
import alterel.main.main.MainActivity;

public class EndpointOnboardingReauthReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EndpointPrefs.setOnboardingReauthRequired(1);

		AbstractApplication application = Android.application;
		MainScreen.scheduleReset();

		String channelId = NotificationChannels.reauthChannelId;
		NotificationChannels.createChannel(channelId);
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android versions; request code 0
		// with the same intent reuses one PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, new Intent(application, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(application, channelId).
			setContentTitle(Android.resources.getString(R.string.endpoint_onboarding_reauth_notification_title)).
			setContentText(Android.resources.getString(R.string.endpoint_error_onboarding_reauth_required)).
			setContentIntent(pendingIntent).
			setSmallIcon(R.drawable.ic_notification).
			setAutoCancel(true).
			build();
		// A fixed notification id, so repeated broadcasts replace the previous notification
		// instead of stacking.
		NotificationManagerCompat.from(application).notify(59837, notification);
	}
}

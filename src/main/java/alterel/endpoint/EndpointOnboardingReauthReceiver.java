package alterel.endpoint;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import f0.android.AbstractApplication;
import f0.android.AppGlobals;

import alterel.main.main.MainActivity;

import unnamed.BaseReceiver;
import unnamed.DrawableRes;
import unnamed.NotificationChannels;
import unnamed.StartupFlags;
import unnamed.StringRes;

public class EndpointOnboardingReauthReceiver extends BaseReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EndpointPrefs.setOnboardingReauthRequired(1);

		AbstractApplication application = AppGlobals.application;
		application.runUi(new StartupFlags.Refresh());

		String channelId = NotificationChannels.channelId;
		NotificationChannels.createChannel(channelId);
		PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, new Intent(application, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(application, channelId).
			setContentTitle(AppGlobals.resources.getString(StringRes.endpoint_onboarding_reauth_notification_title)).
			setContentText(AppGlobals.resources.getString(StringRes.endpoint_error_onboarding_reauth_required)).
			setContentIntent(pendingIntent).
			setSmallIcon(DrawableRes.ic_notification).
			setAutoCancel(true).
			build();
		NotificationManagerCompat.from(application).notify(59837, notification);
	}
}

package alterel.endpoint;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

/**
 * Notification channels of endpoint control: the running-service notice and the re-auth notice.
 */
final class NotificationChannels {
	static final String ztTelemetryChannelId = "endpoint.telemetry";
	static final String reauthChannelId = "endpoint.reauth";

	/** Creating an existing channel again changes nothing. */
	static void createChannel(String id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Android.notificationManager.createNotificationChannel(new NotificationChannel(id,
							Android.resources.getString(R.string.endpoint_onboarding_channel), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}

/*
 * A started service that moves itself to the foreground with an ongoing notification on every
 * start command; onCreate and onDestroy only call the superclass.
 */
package alterel.endpoint;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractApplication;
import f0.android.Android;

import alterel.main.main.MainActivity;

public class EndpointService extends Service {
	private static final int NOTIFICATION_ID = 696;
	/**
	 * Built during class initialization from Android.application, so the application must exist
	 * before this class loads.
	 */
	public static final Intent ENDPOINT_SERVICE_INTENT = new Intent(Android.application, EndpointService.class);

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String channelId = NotificationChannels.ztTelemetryChannelId;
		NotificationChannels.createChannel(channelId);
		AbstractApplication application = Android.application;
		PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, new Intent(application, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(application, channelId).
			setContentTitle(Android.resources.getString(R.string.endpoint_zt_telemetry_notification_title)).
			setContentText(Android.resources.getString(R.string.endpoint_notification_isrunning_text)).
			setContentIntent(pendingIntent).
			setSmallIcon(R.drawable.ic_notification).
			setOngoing(true).
			build();
		// Uses the same id on every start, so repeated start commands update one notification.
		startForeground(NOTIFICATION_ID, notification);
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}
}

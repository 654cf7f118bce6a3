/*
 * Builds the status-bar notification for a VPN session. New title, message and style values are
 * first pushed into the VpnSessionStatus. The resolved values are then read back under
 * Android.LOCK, so the title, text and style come from one update. The notification opens
 * MainActivity when tapped, and its text is also written to the debug log.
 */
package alterel.vpn.status;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.main.main.MainActivity;

public final class VpnNotifications
{
    ///////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("deprecation")
    public static Notification buildNotification(final VpnSessionStatus status, int titleResId, String extraMessage, VpnNotificationStyles style, boolean ongoing)
    {
        final String title;
        final String message;
        final VpnNotificationStyles notificationStyle;
        final long now;

        // updateNotification also synchronizes on Android.LOCK. Java monitors are reentrant, so
        // holding the lock here as well does not deadlock, and no other thread can change the
        // three fields between the update and the copy.
        synchronized(Android.LOCK)
        {
            status.updateNotification(titleResId, extraMessage, style);
            title = status.notificationTitle;
            message = status.notificationText;
            notificationStyle = status.notificationStyle;

        }

        now = System.currentTimeMillis();

        Notification notification;

        Notification.Builder builder;
        Intent intent = new Intent(Android.context, MainActivity.class);
        // Request code 0 with the activity intent. FLAG_IMMUTABLE means the receiver cannot fill
        // in or change the intent.
        PendingIntent contentIntent = PendingIntent.getActivity(Android.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        builder = new Notification.Builder(Android.context);
        // Only the GREEN style shows the VPN icon. YELLOW, RED, WHITE and UNKNOWN all get the grey
        // icon.
        builder.setSmallIcon(VpnNotificationStyles.GREEN == notificationStyle ? R.drawable.ic_notification_vpn : R.drawable.ic_notification_grey);
        builder.setTicker(title);
        builder.setWhen(now);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);

        // The builder starts non-ongoing, so a false argument needs no call.
        if(ongoing)
        {
            builder.setOngoing(true);
        }
        notification = builder.getNotification();

        StringBuilder buffer = new StringBuilder();

        // The log line reads "title: message" when a title exists, otherwise just the message.
        if(!TextUtils.isEmpty(title))
        {
            buffer.append(title).append(": ");
        }

        buffer.append(message);
        Log.d("AlteRel", buffer.toString());
        return notification;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

}

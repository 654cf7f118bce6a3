/*
 * Holds the shared, mutable state of one VPN session: error flags with the first error message,
 * traffic counters, addresses, interruption flags, the start time, and the notification title,
 * text and style. A zero startTime means the session is not yet established. markStartTime sets
 * it, and getElapsedTimeText, isEstablished and isUpdateDue all key off it. The notification
 * fields are changed by updateNotification under Android.LOCK, and VpnNotifications reads them
 * back under that same lock.
 */
package alterel.vpn.status;

import android.text.TextUtils;
import android.util.Log;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import java.net.InetAddress;

public class VpnSessionStatus
{
    ///////////////////////////////////////////////////////////////////////////////////////

    public boolean fatalError;
    public boolean nonFatalError;
    /**
     * Holds the first non-empty message passed to reportError. Later messages never replace it.
     */
    public String errorMessage = "";
    /**
     * Zero until markStartTime runs. It is volatile so that other threads see the new value.
     */
    private volatile long startTime;
    /**
     * Both counters start at -1 rather than 0.
     */
    public volatile long sentBytes = -1L;
    public volatile long receivedBytes = -1L;
    /**
     * Starts as UNKNOWN. updateNotification never stores UNKNOWN over an existing style.
     */
    public VpnNotificationStyles notificationStyle = VpnNotificationStyles.UNKNOWN;
    public String notificationTitle = "";
    public String notificationText = "";
    protected String fallbackMessage = "";
    /**
     * Title resource id. updateNotification never leaves it at zero or below, or at
     * notification_no_title; it falls back to the idle title.
     */
    protected int notificationTitleId = R.string.notification_idle_title;
    protected String sessionTitle = "";
    
    public InetAddress localAddress;
    public InetAddress remoteAddress;
    public InetAddress pingServerAddress;
    public String certificateInfo;
    public volatile boolean hasRoutes;
    public volatile boolean interrupted;
    public volatile boolean aborted;

    ///////////////////////////////////////////////////////////////////////////////////////

    public VpnSessionStatus()
    {
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected final String getDisplayMessage()
    {
        // Returns the error message if one was reported, otherwise fallbackMessage.
        String message = this.errorMessage;

        if(TextUtils.isEmpty(message))
        {
            message = this.fallbackMessage;
        }
        return message;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final String getElapsedTimeText()
    {
        StringBuilder buffer;
        long millis;

        // Gives null when the session has not started. It also gives null when the clock now reads
        // earlier than startTime, which makes the difference negative.
        if(0L != startTime)
        {
            millis = System.currentTimeMillis() - startTime;

            if(0L <= millis)
            {
                buffer = new StringBuilder(100);
                // Example: 3,725,000 ms gives 1 hour, leaving 125,000 ms; that gives 2 minutes,
                // leaving 5,000 ms; that gives 5 seconds. The result is "1:02:05".
                final long hours = millis / 3600000L;
                millis %= 3600000L;
                final long minutes = millis / 60000L;
                millis %= 60000L;
                final long seconds = millis / 1000L;

                // With no full hour the hours part is dropped and minutes are not zero-padded, so
                // 65,000 ms gives "1:05".
                if(0L < hours)
                {
                    buffer.append(hours);
                    buffer.append(minutes < 10L ? ":0" : ":");
                }
                buffer.append(minutes);
                buffer.append(seconds < 10L ? ":0" : ":");
                buffer.append(seconds);
                return buffer.toString();
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final void updateNotification(int newTitle, String newMessage, VpnNotificationStyles newStyle)
    {
        String message;
        String title;

        synchronized(Android.LOCK)
        {
            // UNKNOWN means "keep the current style".
            if(VpnNotificationStyles.UNKNOWN != newStyle)
            {
                this.notificationStyle = newStyle;
            }

            // A zero or negative id, or notification_no_title, keeps the previous title id.
            if(0 < newTitle && R.string.notification_no_title != newTitle)
            {
                this.notificationTitleId = newTitle;
            }

            // Guards against the initial or earlier stored id being unusable, by resetting it to
            // the idle title.
            if(0 >= notificationTitleId || R.string.notification_no_title == notificationTitleId)
            {
                notificationTitleId = R.string.notification_idle_title;
            }

            // The title string is looked up again on every call. An empty resource string leaves
            // the old notificationTitle in place.
            message = Android.resources.getString(notificationTitleId);

            if(!TextUtils.isEmpty(message))
            {
                notificationTitle = message;
            }

            message = newMessage;

            // With no new message the text falls back to the title. The text is only replaced when
            // the result is non-empty.
            if(TextUtils.isEmpty(message))
            {
                message = this.notificationTitle;
            }

            if(!TextUtils.isEmpty(message))
            {
                this.notificationText = message;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final void markStartTime()
    {
        this.startTime = System.currentTimeMillis();
    }

    public final String getSessionTitle()
    {
        return this.sessionTitle;
    }

    /**
     * True once the session has reached the connected state (markStartTime was called).
     */
    public final boolean isEstablished()
    {
        return 0L != this.startTime;
    }

    /**
     * A current connection that was interrupted is restarted with its own parameters.
     */
    public final boolean shouldRestart()
    {
        return this.interrupted;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final boolean isUpdateDue()
    {
        // The volatile field is read once, so the zero test and the subtraction use the same
        // value.
        final long lastTime = this.startTime;

        if(0L != lastTime)
        {
            // Elapsed time is measured from startTime, not from a previous update. Once 250 ms
            // have passed after markStartTime, this returns true on every call.
            if(250L <= (System.currentTimeMillis() - lastTime))
            {
                return true;
            }
            return false;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    public final void reportError(String message, boolean isFatal)
    {

        // An empty or null message is ignored completely: no log entry and no flag change.
        if(!TextUtils.isEmpty(message))
        {
            Log.e("AlteRel", message);

            if(isFatal)
            {
                this.fatalError = true;
            }
            else
            {
                this.nonFatalError = true;
            }

            // Only the first reported message is kept, for both fatal and non-fatal errors.
            if(TextUtils.isEmpty(this.errorMessage))
            {
                this.errorMessage = message;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        return super.toString();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
}

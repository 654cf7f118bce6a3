package alterel.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import alterel.app.AlteRelApplication;

import java.util.Calendar;

import unnamed.AppGlobals;
import unnamed.BaseReceiver;
import unnamed.NetworkMonitor;
import unnamed.Preconditions;
import unnamed.VpnCommand;
import unnamed.VpnConnection;

/**
 * Reports only connectivity transitions to NetworkMonitor; the flags are static so the registered
 * instance and alarm-created instances share them.
 */
public final class VpnBroadcastReceiver extends BaseReceiver {
   private static boolean dataConnected;
   private static boolean lastConnected;
   private static boolean active;

   public VpnBroadcastReceiver() {
      super();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (AlteRelApplication.isQuitting()) {
         synchronized (AppGlobals.LOCK) {
            VpnBroadcastReceiver.lastConnected = false;
         }
         return;
      } else {
         synchronized (AppGlobals.LOCK) {
            // Broadcasts are ignored until startReceiver sets active, and again after stopReceiver
            // clears it.
            if (!VpnBroadcastReceiver.active) {
               return;
            }
         }
         if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            int dataState = telephonyManager.getDataState();
            // Only state 2 (DATA_CONNECTED) counts; connecting or suspended mobile data counts as
            // not connected.
            if (dataState != 0 && dataState == 2) {
               VpnBroadcastReceiver.dataConnected = true;
            } else {
               VpnBroadcastReceiver.dataConnected = false;
            }
         } else {
            // Any other action, including the periodic alarm, clears dataConnected.
            VpnBroadcastReceiver.dataConnected = false;
         }

         boolean connectivity = NetworkMonitor.isConnected();
         boolean changed;
         synchronized (AppGlobals.LOCK) {
            // Repeated broadcasts with unchanged connectivity, such as scans or the alarm, trigger
            // nothing.
            if (connectivity != VpnBroadcastReceiver.lastConnected) {
               changed = true;
            } else {
               changed = false;
            }

            VpnBroadcastReceiver.lastConnected = connectivity;
         }

         if (changed) {
            NetworkMonitor.onNetworkChanged(true);
         }
      }
   }

   public static void startReceiver() {
      VpnBroadcastReceiver vpnReceiver = getReceiver();
      NetworkMonitor.onNetworkChanged(false);
      NetworkMonitor.initialize();
      synchronized (AppGlobals.LOCK) {
         // The baseline is set before registering, so the first broadcast reports a change only
         // against the state at start.
         VpnBroadcastReceiver.lastConnected = NetworkMonitor.isConnected();
         VpnBroadcastReceiver.active = true;
      }

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      intentFilter.addAction("android.net.wifi.STATE_CHANGE");
      intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
      intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
      intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
      intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
      intentFilter.addAction("android.intent.action.SCREEN_ON");
      intentFilter.addAction("android.intent.action.USER_PRESENT");
      Context context = AppGlobals.context;
      context.registerReceiver(vpnReceiver, intentFilter);
      Intent intent = new Intent(context, VpnBroadcastReceiver.class);
      // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent across repeated starts.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Periodically wake this receiver, roughly every 30 seconds.
      AlarmManager alarmManager = AppGlobals.alarmManager;
      // Type 1 is RTC: wall-clock based, first firing immediately, not waking a sleeping device.
      alarmManager.setInexactRepeating(1, Calendar.getInstance().getTimeInMillis(), 30000L, pendingIntent);
   }

   public static void stopReceiver() {
      synchronized (NetworkMonitor.LOCK) {
         VpnConnection connection = NetworkMonitor.currentConnection;
         // idleConnection means no connection, so no disconnect is sent.
         if (connection != NetworkMonitor.idleConnection) {
            connection.sendCommand(VpnCommand.DISCONNECT);
         }
      }

      synchronized (AppGlobals.LOCK) {
         VpnBroadcastReceiver.active = false;
      }

      VpnBroadcastReceiver vpnReceiver = AlteRelApplication.vpnBroadcastReceiver;
      if (vpnReceiver != null) {
         AppGlobals.context.unregisterReceiver(vpnReceiver);
      }
   }

   private static VpnBroadcastReceiver getReceiver() {
      VpnBroadcastReceiver vpnReceiver = AlteRelApplication.vpnBroadcastReceiver;
      Preconditions.checkNotNull(vpnReceiver);
      return vpnReceiver;
   }
}

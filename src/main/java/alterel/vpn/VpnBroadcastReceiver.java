/*
 * Turns network and screen broadcasts, plus a repeating alarm, into VpnSystem network-change calls
 * that fire only when network availability flips. startReceiver registers the application's shared
 * receiver instance, records the current availability and schedules the alarm. stopReceiver
 * disconnects, clears the active gate, unregisters the receiver and cancels the alarm. Reads and
 * writes of lastConnected and active happen under Android.LOCK.
 */
package alterel.vpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import f0.android.Android;

import alterel.app.AlteRelApplication;

import java.util.Calendar;

/**
 * Reports only connectivity transitions to VpnSystem; the flags are static so the registered
 * instance and alarm-created instances share them.
 */
public final class VpnBroadcastReceiver extends BroadcastReceiver {
   /**
    * True only after a CONNECTIVITY_CHANGE broadcast that found mobile data connected; every other
    * action resets it to false.
    */
   private static boolean dataConnected;
   /**
    * Availability from the previous check, compared with each new reading so that repeated
    * identical readings report nothing.
    */
   private static boolean lastConnected;
   /**
    * Set by startReceiver and cleared by stopReceiver, so alarm deliveries after a stop return
    * early.
    */
   private static boolean active;

   public VpnBroadcastReceiver() {
      super();
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // During exit the last state is reset and nothing is reported.
      if (AlteRelApplication.isExiting()) {
         synchronized (Android.LOCK) {
            VpnBroadcastReceiver.lastConnected = false;
         }
         return;
      } else {
         synchronized (Android.LOCK) {
            if (!VpnBroadcastReceiver.active) {
               return;
            }
         }
         if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int dataState = telephonyManager.getDataState();
            // Only DATA_CONNECTED counts; connecting or suspended states leave the flag false.
            if (dataState != TelephonyManager.DATA_DISCONNECTED && dataState == TelephonyManager.DATA_CONNECTED) {
               VpnBroadcastReceiver.dataConnected = true;
            } else {
               VpnBroadcastReceiver.dataConnected = false;
            }
         } else {
            VpnBroadcastReceiver.dataConnected = false;
         }

         // Availability comes from VpnSystem, not from the intent, so any filtered action or an
         // alarm tick triggers a fresh check. Example: last true, now false gives changed, then
         // handleNetworkChange(true).
         boolean connectivity = VpnSystem.isNetworkAvailable();
         boolean changed;
         // Comparing and storing under one lock keeps startReceiver and stopReceiver from writing
         // between the two steps.
         synchronized (Android.LOCK) {
            if (connectivity != VpnBroadcastReceiver.lastConnected) {
               changed = true;
            } else {
               changed = false;
            }

            VpnBroadcastReceiver.lastConnected = connectivity;
         }

         if (changed) {
            // A change to no network counts as lost.
            VpnSystem.handleNetworkChange(!connectivity);
         }
      }
   }

   public static void startReceiver() {
      VpnBroadcastReceiver vpnReceiver = getReceiver();
      // Reported as not lost before lastConnected is seeded, so only later flips reach VpnSystem.
      VpnSystem.handleNetworkChange(false);
      synchronized (Android.LOCK) {
         VpnBroadcastReceiver.lastConnected = VpnSystem.isNetworkAvailable();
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
      Context context = Android.context;
      // The same instance that stopReceiver unregisters; getReceiver has already failed if the
      // application has not created it.
      context.registerReceiver(vpnReceiver, intentFilter);
      Intent intent = new Intent(context, VpnBroadcastReceiver.class);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Periodically wake this receiver, roughly every 30 seconds.
      AlarmManager alarmManager = Android.alarmManager;
      // RTC: wall-clock based, first firing immediately, not waking a sleeping device.
      alarmManager.setInexactRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), 30000L, pendingIntent);
   }

   public static void stopReceiver() {
      // Disconnects the current connection, if any.
      VpnSystem.disconnect();

      synchronized (Android.LOCK) {
         VpnBroadcastReceiver.active = false;
      }

      VpnBroadcastReceiver vpnReceiver = AlteRelApplication.vpnBroadcastReceiver;
      if (vpnReceiver != null) {
         Android.context.unregisterReceiver(vpnReceiver);
      }
      // The same PendingIntent as startReceiver's, so its repeating alarm ends too.
      Context context = Android.context;
      Android.alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, VpnBroadcastReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
   }

   /**
    * Throws NullPointerException when AlteRelApplication.vpnBroadcastReceiver is null, before any
    * state changes in startReceiver.
    */
   private static VpnBroadcastReceiver getReceiver() {
      VpnBroadcastReceiver vpnReceiver = AlteRelApplication.vpnBroadcastReceiver;
      Preconditions.checkNotNull(vpnReceiver);
      return vpnReceiver;
   }
}

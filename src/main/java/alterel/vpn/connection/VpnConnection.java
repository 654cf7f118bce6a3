/*
 * Holds one VPN session and drives it through a state machine. handleEvent looks up a handler for
 * the current state and event in VpnStates.transitionGraph, and those handlers call back into
 * methods here such as checkVpnPermission, startThread, setupSocket, protectSocket and
 * establishTunnel. Requests are wrapped as call objects and either run on Android.executor or
 * queued with enqueueAction, while listener tasks are posted to the app's main thread. The state,
 * daemon thread, both descriptors, timers, error code and ping-server lock are shared across those
 * threads and guarded by LOCK. disconnectTunnel and onDisconnected both stop the DNS tunnel,
 * daemon sockets and stale daemons and release the service.
 */
package alterel.vpn.connection;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.InetAddresses;
import f0.utils.AbstractRunnable;
import f0.utils.ProcessKiller;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelSession;
import alterel.app.NativeUtils;
import alterel.endpoint.Endpoint;
import alterel.main.main.MainActivity;
import alterel.main.main.MainActivityController;
import alterel.vpn.DaemonSockets;
import alterel.vpn.VpnSystem;
import alterel.vpn.ipsec.IpsecThreadFactory;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileTypes;
import alterel.vpn.profile.VpnProfiles;
import alterel.vpn.service.VpnInputStatuses;
import alterel.vpn.service.VpnService;
import alterel.vpn.service.VpnServiceConnection;
import alterel.vpn.service.VpnThread;
import alterel.vpn.service.VpnThreadFactory;
import alterel.vpn.ssl.SslThreadFactory;
import alterel.vpn.statemachine.VpnAbstractState;
import alterel.vpn.statemachine.VpnCallConnectionConnect;
import alterel.vpn.statemachine.VpnCallConnectionDisconnect;
import alterel.vpn.statemachine.VpnCallConnectionEstablish;
import alterel.vpn.statemachine.VpnCallConnectionPrepare;
import alterel.vpn.statemachine.VpnCallConnectionProtect;
import alterel.vpn.statemachine.VpnCallConnectionSendChallengeReply;
import alterel.vpn.statemachine.VpnCallConnectionSendInputStatus;
import alterel.vpn.statemachine.VpnCallConnectionSendToken;
import alterel.vpn.statemachine.VpnCallStateListenerConnecting;
import alterel.vpn.statemachine.VpnCallStateListenerDisconnected;
import alterel.vpn.statemachine.VpnCallStateListenerStatus;
import alterel.vpn.statemachine.VpnConnectionTimerCollectStatus;
import alterel.vpn.statemachine.VpnConnectionTimerStatus;
import alterel.vpn.statemachine.VpnEventHandler;
import alterel.vpn.statemachine.VpnEvents;
import alterel.vpn.statemachine.VpnGraphTransitionsMap;
import alterel.vpn.statemachine.VpnStates;
import alterel.vpn.status.VpnNotificationStyles;
import alterel.vpn.status.VpnNotifications;
import alterel.webfilter.dns.DNSCache;
import alterel.webfilter.dns.DNSTunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

public class VpnConnection extends VpnServiceConnection {
   /**
    * establishTunnel clears this while it builds the tunnel and restores the earlier value only
    * when a tunnel descriptor is obtained.
    */
   public volatile boolean alwaysUp;
   public volatile boolean flagged;
   public volatile boolean marked;
   public volatile boolean hasSavePassword;
   /**
    * Set to true before each tunnel build and cleared only when establish returns a descriptor, so
    * any failure path leaves it true.
    */
   public volatile boolean wasEstablishFailed;
   /**
    * Set when the system returns a consent intent in checkVpnPermission, meaning the user was
    * asked to approve the VPN.
    */
   public volatile boolean wasPrepared;
   public volatile boolean signaled;
   public final String user;
   public final String password;
   public final String host;
   /**
    * Guards state, thread, descriptors, timers, errorCode, pingServerLocked and
    * notificationsDisabled. State hooks and event handlers run outside it, so they may call back
    * into methods that take it.
    */
   private final Object LOCK;
   private final VpnConnectionTimerStatus statusTimer;
   private final VpnConnectionTimerCollectStatus collectStatusTimer;
   /**
    * At most one daemon thread is installed at a time; startThread installs it, and
    * disconnectTunnel and onDisconnected drop it.
    */
   private VpnThread thread;
   /**
    * Filled only for IPSEC and SSL profiles by setupSocket; while it is null, protectSocket skips
    * protection and raises PROTECTED directly.
    */
   private ParcelFileDescriptor socketDescriptor;
   private ParcelFileDescriptor tunnelDescriptor;
   /**
    * Starts at -1; reportErrorState stores a positive string resource id, and any value above zero
    * picks the text of the disconnect notice.
    */
   private int errorCode;
   /**
    * Once set by setPingServerLocked, setPingServerIfUnlocked stops changing the ping server;
    * nothing in this class clears it.
    */
   private boolean pingServerLocked;
   private boolean notificationsDisabled;
   private VpnAbstractState state;

   /**
    * Null host, user or password become empty strings. The connection starts in the initial state
    * with a yellow "connecting" notification title.
    */
   public VpnConnection(AlteRelSession session, VpnProfile profile, String host, String user, String password) {
      super(session, profile);
      this.LOCK = new Object();
      this.statusTimer = new VpnConnectionTimerStatus();
      this.collectStatusTimer = new VpnConnectionTimerCollectStatus();
      this.errorCode = -1;
      this.state = VpnStates.initialState;
      this.host = Strings.nullToEmpty(host);
      this.user = Strings.nullToEmpty(user);
      this.password = Strings.nullToEmpty(password);
      this.profile.reportChange();
      this.sessionTitle = this.profile.title;
      this.notificationStyle = VpnNotificationStyles.YELLOW;
      this.notificationTitleId = R.string.notification_connecting_title;
   }

   /**
    * Stale daemons are killed before the factory runs, and again if it throws or yields null, so
    * no partly started daemon survives. A null factory returns null after the cleanup.
    */
   private VpnThread createThread(VpnThreadFactory factory) {
      VpnThread thread = null;
      killDaemons();

      try {
         thread = factory == null ? null : factory.createThread(this);
      } catch (Throwable e) {
         killDaemons();
         return null;
      }

      if(thread == null) {
         killDaemons();
      }

      return thread;
   }

   private static void stopThread(VpnThread thread) {
      if(thread != null) {
         thread.shutdown();
      }

   }

   public static boolean isAlwaysOnSupported() {
      return VpnProfiles.webFilterProfile.isPromptRequired();
   }

   public static boolean isProfileEditable() {
      return VpnProfiles.webFilterProfile.isEditable();
   }

   private VpnStates getState() {
      synchronized(this.LOCK) {
         return this.state.state;
      }
   }

   private void stopTunnelAndCache() {
      synchronized(this.LOCK) {
         DNSTunnel.stop();
         DaemonSockets.stop();
         killDaemons();
         DNSCache.clear();
      }
   }

   /**
    * Both factories record in the killer any daemon pid they could not kill; a pid still present
    * afterwards means the kill was refused, and this is logged.
    */
   public static void killDaemons() {
      ProcessKiller killer = new ProcessKiller();
      IpsecThreadFactory.cleanup(killer);
      SslThreadFactory.killStaleDaemons(killer);
      if(killer.hasPid()) {
    	 Log.e("AlteRel", "Permission denied killing VPN daemon: reboot?");
      }

   }

   public final void sendToken(String token) {
      VpnCallConnectionSendToken call = new VpnCallConnectionSendToken(this, token);
      Android.executor.execute(call);
   }

   public final void sendChallengeReply(String answer) {
      VpnCallConnectionSendChallengeReply call = new VpnCallConnectionSendChallengeReply(this, answer);
      Android.executor.execute(call);
   }

   public final void showNotification(int titleId, VpnNotificationStyles style) {
      this.showNotificationWithText(titleId, this.getSessionTitle(), style);
   }

   /**
    * ERROR and DISCONNECTED build a notification with ongoing false, and the active states build
    * one with ongoing true. Any other state, such as the zombie state set by onDisconnected, shows
    * nothing.
    */
   public final void showNotificationWithText(int titleId, String message, VpnNotificationStyles s) {
      Boolean ongoing = null;
      VpnStates state = this.getState();
      switch(state) {
      case ERROR:
      case DISCONNECTED:
         ongoing = Boolean.FALSE;
         break;
      case DESCRIPTORS:
      case ESTABLISHING:
      case INITIAL:
      case STARTING:
      case PROTECTING:
      case TUNNELLING:
      case CONNECTED:
         ongoing = Boolean.TRUE;
         break;
      default:
         break;
      }

      if(ongoing != null) {
         Notification notification = VpnNotifications.buildNotification(this, titleId, message, s, ongoing);
         // The fixed id 123 makes every call replace the previous notification posted under that
         // id.
         Android.notificationManager.notify(123, notification);
      }

   }

   public final void sendInputStatus(VpnInputStatuses s) {
      VpnCallConnectionSendInputStatus call = new VpnCallConnectionSendInputStatus(this, s);
      Android.executor.execute(call);
   }

   /**
    * The swap happens under LOCK, but onExit and onEnter run outside it so they can call methods
    * that take LOCK. Exceptions from either hook are swallowed, so the new state stays in place
    * even if a hook fails.
    */
   public final void setState(VpnAbstractState state) {
      VpnAbstractState oldState;
      synchronized(this.LOCK) {
         oldState = this.state;
         this.state = state;
      }

      try {
         oldState.onExit(this);
      } catch (Throwable e) {
         ;
      }

      try {
         state.onEnter(this);
      } catch (Throwable e) {
         ;
      }

   }

   /**
    * The handler is chosen under LOCK and run outside it. An event that is not valid in the
    * current state, or a state with no transition map (the NullPointerException case), is dropped
    * silently, as is any exception thrown by the handler.
    */
   public void handleEvent(VpnEvents event) {
      VpnEventHandler handler;
      synchronized(this.LOCK) {
         VpnAbstractState state = this.state;

         try {
            if(event.isValidIn(state.state)) {
               VpnGraphTransitionsMap map = (VpnGraphTransitionsMap) VpnStates.transitionGraph.get(state);
               handler = (VpnEventHandler) map.get(event);
            } else {
               handler = null;
            }
         } catch (NullPointerException e) {
            handler = null;
         }
      }

      if(handler != null) {
         try {
            handler.handle(this);
         } catch (Throwable e) {
            ;
         }
      }

   }

   /**
    * Returns false without touching any flag when no service is bound. Otherwise it returns true
    * only when Builder.establish gives a descriptor, which is stored in tunnelDescriptor.
    */
   public final boolean establishTunnel(VpnNetworkParameters parameters) {
      VpnService service = VpnSystem.getService();
      if(service == null) {
         return false;
      } else {
         boolean alwaysUp = this.alwaysUp;
         this.alwaysUp = false;
         this.wasEstablishFailed = true;

         try {
            synchronized(this.LOCK) {
               android.net.VpnService.Builder builder = service.new Builder();
               String title = this.profile.title;
               if(TextUtils.isEmpty(title) && parameters.serverAddress != null) {
                  title = parameters.serverAddress.getHostAddress();
               }

               // The session title is the trimmed profile title; if that is empty, the server's
               // host address; and if there is no server address either, the app name.
               String sessionTitle = TextUtils.isEmpty(title)?AlteRelAndroid.appName:title.trim();
               builder.setSession(sessionTitle);
               this.sessionTitle = sessionTitle;
               Intent i = new Intent(Android.app, MainActivity.class);
               PendingIntent pendingIntent = PendingIntent.getActivity(Android.app, 0, i, PendingIntent.FLAG_IMMUTABLE);
               builder.setConfigureIntent(pendingIntent);
               if(parameters.clientAddress != null) {
                  // The client address is added with a prefix equal to its bit length, as computed
                  // by InetAddresses.addressBitLength.
                  int prefixLength = InetAddresses.addressBitLength(parameters.clientAddress);
                  builder.addAddress(parameters.clientAddress, prefixLength);
                  this.localAddress = parameters.clientAddress;
               }

               if(parameters.dnsServers != null) {
                  for(InetAddress dnsServer : parameters.dnsServers) {
                     if(dnsServer != null) {
                        builder.addDnsServer(dnsServer);
                     }
                  }
               }

               boolean routesAdded = false;
               if(parameters.hasRoutes()) {
                  Iterator iterator = parameters.routes.entrySet().iterator();

                  while(iterator.hasNext()) {
                     Map.Entry entry = (Map.Entry)iterator.next();
                     InetAddress address = (InetAddress)entry.getKey();
                     // A null prefix throws when it is unboxed; the catch below turns that into a
                     // false return for the whole call.
                     Integer prefix = (Integer)entry.getValue();
                     if(address != null) {
                        builder.addRoute(address, prefix.intValue());
                        routesAdded = true;
                     }
                  }
               }

               // With split routes, the server and WINS addresses also get host-length routes.
               // Without any usable route, a single default route sends all traffic through the
               // tunnel; in both cases remoteAddress records the server.
               if(routesAdded) {
                  if(parameters.serverAddress != null) {
                     int prefixLength = InetAddresses.addressBitLength(parameters.serverAddress);
                     builder.addRoute(parameters.serverAddress, prefixLength);
                     this.remoteAddress = parameters.serverAddress;
                  }

                  if(parameters.winsServer != null) {
                     int prefixLength = InetAddresses.addressBitLength(parameters.winsServer);
                     builder.addRoute(parameters.winsServer, prefixLength);
                  }
               } else {
                  if(parameters.serverAddress != null) {
                     this.remoteAddress = parameters.serverAddress;
                  }

                  // no split routes: send all traffic through the tunnel
                  builder.addRoute(InetAddresses.ANY_ADDRESS, 0);
               }

               // Builder.establish returns null when the app is not prepared as a VPN; in that
               // case the flags keep their failure values and the method falls through to false.
               this.tunnelDescriptor = builder.establish();
               if(this.tunnelDescriptor != null) {
                  this.alwaysUp = alwaysUp;
                  this.wasEstablishFailed = false;
                  return true;
               }
            }
         } catch (NumberFormatException e) {
            ;
         } catch (IllegalArgumentException e) {
            ;
         } catch (IllegalStateException e) {
            ;
         } catch (SecurityException e) {
            ;
         } catch (Throwable e) {
            ;
         }

         return false;
      }
   }

   public final void requestEstablish(VpnNetworkParameters parameters) {
      VpnCallConnectionEstablish call = new VpnCallConnectionEstablish(this, parameters);
      this.enqueueAction(call);
   }

   /**
    * True whenever the web filter profile is active; otherwise it follows this connection's own
    * profile.
    */
   public final boolean hasAlwaysUpRequest() {
      boolean result = false;
      if(VpnProfiles.webFilterProfile.isActive()) {
         result = true;
      } else {
         result = this.profile.isActive();
      }

      return result;
   }

   /**
    * True only when this profile is active while the web filter profile is not.
    */
   public final boolean isAlwaysUpOnly() {
      return !VpnProfiles.webFilterProfile.isActive() && this.profile.isActive();
   }

   public final boolean isStable() {
      return this.getState().isStable();
   }

   /**
    * State is set straight to zombieState rather than through setState, so no onExit or onEnter
    * hook runs. Timers are cancelled and the thread and descriptor references are dropped without
    * closing the descriptors.
    */
   public final void onDisconnected() {
      boolean restartPending = false;
      synchronized(this.LOCK) {
         this.state = VpnStates.zombieState;
         this.statusTimer.cancelTimer();
         this.collectStatusTimer.cancelTimer();
         this.collectStatusTimer.started = false;
         this.thread = null;
         this.socketDescriptor = null;
         this.tunnelDescriptor = null;
      }

      this.releaseService();
      // IPsec daemon could not be closed: alert the user, then kill the process
      if(Boolean.FALSE == NativeUtils.closeResult && this.profile.types == VpnProfileTypes.IPSEC) {
         final class DieRunnable extends AbstractRunnable {

            DieRunnable() {
            }

            @Override
            public final void run() {
               Process.killProcess(Process.myPid());
            }
         }

         final class AlertRunnable extends AbstractRunnable {

            private DieRunnable dieRunnable;

            AlertRunnable(DieRunnable runnable) {
               dieRunnable = runnable;
            }

            @Override
            public final void run() {
               Android.showAlert(Android.resources.getString(R.string.notification_need_restart_issue_35562));
               // The process is killed five seconds after the alert is posted.
               Android.app.postDelayed(dieRunnable, 5000L);
            }
         }

         DieRunnable die = new DieRunnable();
         AlertRunnable alert = new AlertRunnable(die);
         Android.app.post(alert);
         restartPending = true;
      }

      // When the process is about to be killed, VpnSystem is not told that the connection closed.
      if(!restartPending) {
         VpnSystem.onConnectionClosed(this);
      }

   }

   @Override
   protected final void releaseService() {
      // The tunnel, daemon sockets and DNS cache are stopped before the service is released.
      this.stopTunnelAndCache();
      synchronized(this.LOCK) {
         VpnService service = VpnSystem.getService();
         VpnService.release(service, this);
      }
   }

   /**
    * The order is: stop status collection, clear the endpoint ping server and user, ask the daemon
    * to close, shut down the thread, stop the tunnel, close both descriptors, release the service,
    * and finally post the disconnected listener on the main thread.
    */
   public final void disconnectTunnel() {
      synchronized(this.LOCK) {
         this.collectStatusTimer.cancelTimer();
         this.collectStatusTimer.started = false;
      }

      Endpoint.setPingServer(null);
      Endpoint.setUsername(null, null);
      VpnThread threadToStop = this.getThread();
      if(threadToStop != null) {
         try {
            threadToStop.sendCloseMessage();
         } catch (Exception e) {
            // sendCloseMessage may throw an IOException without declaring it
            if(!(e instanceof IOException)) {
               // Only an IOException is absorbed and reported through the thread's onError; any
               // other exception propagates and ends the disconnect here.
               throw e;
            }
            threadToStop.onError(R.string.notification_could_not_disconnect_daemon_msg);
         }
      }

      synchronized(this.LOCK) {
         // The thread is read again under LOCK and detached, so whichever thread is current at
         // this point is the one shut down.
         threadToStop = this.thread;
         this.thread = null;
         this.statusTimer.cancelTimer();
      }

      stopThread(threadToStop);
      this.stopTunnelAndCache();
      // Close errors are ignored and the field is cleared either way, so a second disconnect skips
      // the close.
      if(this.socketDescriptor != null) {
         try {
            this.socketDescriptor.close();
         } catch (Throwable e) {
            ;
         }

         this.socketDescriptor = null;
      }

      if(this.tunnelDescriptor != null) {
         try {
            this.tunnelDescriptor.close();
         } catch (Throwable e) {
            ;
         }

         this.tunnelDescriptor = null;
      }

      this.releaseService();
      VpnCallStateListenerDisconnected task = new VpnCallStateListenerDisconnected(this);
      Android.app.post(task);
   }

   public final VpnThread getThread() {
      synchronized(this.LOCK) {
         return this.thread;
      }
   }

   public final void requestDisconnect() {
      VpnCallConnectionDisconnect call = new VpnCallConnectionDisconnect(this);
      Android.executor.execute(call);
   }

   /**
    * Returns true only when a new thread was created, installed and started. Any old thread is
    * detached and shut down first, and the status collection is reset.
    */
   public final boolean startThread() {
      VpnThread threadToStop;
      synchronized(this.LOCK) {
         threadToStop = this.thread;
         this.thread = null;
         this.collectStatusTimer.cancelTimer();
         this.collectStatusTimer.started = false;
      }

      stopThread(threadToStop);
      VpnThread newThread = this.createThread(this.profile.getThreadFactory());
      boolean started = false;
      if(newThread == null) {
        	 Log.e("AlteRel", "Unable to create VPN thread");
      } else {
         synchronized(this.LOCK) {
            // The new thread is installed only if no other thread was installed while this one was
            // being created; otherwise it is shut down and the method returns false.
            if(this.thread == null) {
               this.thread = newThread;
               Android.executor.execute(newThread);
               // On success both timers start, and DaemonSockets learns of the profile only after
               // the lock is released.
               this.statusTimer.startStatusTimer(this);
               this.collectStatusTimer.startCollectingStatus(this);
               started = true;
            }
         }

         if(started) {
            DaemonSockets.onProfileChanged(this.profile);
         } else {
            stopThread(newThread);
         }
      }

      return started;
   }

   /**
    * Unlike sendToken and similar calls, connect, establish and protect go through the service
    * connection's queue (the service is started and bound first) rather than through the executor.
    */
   public final void requestConnect() {
      VpnCallConnectionConnect call = new VpnCallConnectionConnect(this);
      this.enqueueAction(call);
   }

   /**
    * stopCollectStatus cancels the timer but leaves started set, so this can resume collection.
    * Paths that clear started (disconnect, restart, prepare) prevent any resume.
    */
   public final void restartCollectStatus() {
      synchronized(this.LOCK) {
         if(this.collectStatusTimer.started) {
            this.collectStatusTimer.startCollectingStatus(this);
         }

      }
   }

   public final void stopCollectStatus() {
      synchronized(this.LOCK) {
         this.collectStatusTimer.cancelTimer();
      }
   }

   public final void protectSocket() {
      ParcelFileDescriptor socket;
      synchronized(this.LOCK) {
         socket = this.socketDescriptor;
      }

      // The socket's file descriptor number is handed to the queued protect call.
      if(socket != null) {
         int handle = socket.getFd();
         VpnCallConnectionProtect call = new VpnCallConnectionProtect(this, handle);
         this.enqueueAction(call);
      } else {
         this.handleEvent(VpnEvents.PROTECTED);
      }

   }

   public final void setupSocket() {
      VpnProfileTypes type = this.profile.types;
      switch(type) {
      case IPSEC:
      case SSL:
         try {
            synchronized(this.LOCK) {
               // The tunnel descriptor is sent to the daemon, which answers with the socket
               // descriptor that protectSocket later protects.
               DaemonSockets.sendDescriptor(this.tunnelDescriptor);
               this.socketDescriptor = DaemonSockets.receiveDescriptor();
            }

            // A missing descriptor or one with fd zero or below counts as a setup failure, the
            // same as an IOException.
            if(this.socketDescriptor == null || this.socketDescriptor.getFd() <= 0) {
               this.reportError(R.string.notification_could_not_setup_socket_msg);
            } else {
               this.handleEvent(VpnEvents.PROTECT);
            }
         } catch (IOException e) {
            this.reportError(R.string.notification_could_not_setup_socket_msg);
         }
         break;
      // Profiles without a daemon socket skip the descriptor exchange and go straight to PROTECT.
      case WEBFILTER:
      case ENDPOINT:
      case DELETED:
      case UNKNOWN:
         this.handleEvent(VpnEvents.PROTECT);
         break;
      default:
         break;
      }

   }

   public final void disableNotifications() {
      synchronized(this.LOCK) {
         this.notificationsDisabled = true;
      }
   }

   public final void showDisconnectedNotice() {
      synchronized(this.LOCK) {
         if(!this.notificationsDisabled) {
            // For example, after reportErrorState stores a string id, that id's text becomes the
            // red notice title. With no recorded error, web filter profiles get their own "off"
            // title.
            if(this.errorCode > 0) {
               this.showNotification(this.errorCode, VpnNotificationStyles.RED);
            } else if(this.profile.types == VpnProfileTypes.WEBFILTER) {
               this.showNotification(R.string.notification_webfilter_off_title, VpnNotificationStyles.RED);
            } else {
               this.showNotification(R.string.notification_disconnected_title, VpnNotificationStyles.RED);
            }

         }
      }
   }

   /**
    * VpnService.prepare returns null when consent is already granted, and the STARTED event is
    * raised. If prepare throws, i stays null and the connection proceeds as if consent were
    * granted. An intent goes to the UI to ask the user.
    */
   public final void checkVpnPermission() {
      Intent i = null;

      try {
         i = VpnService.prepare(Android.app);
      } catch (IllegalStateException e) {
         ;
      } catch (Throwable e) {
         ;
      }

      if(i == null) {
         this.handleEvent(VpnEvents.STARTED);
      } else {
         this.wasPrepared = true;
         MainActivityController.requestNetworkPrepare(i);
      }

   }

   /**
    * Stops the timers and the tunnel, shows the yellow connecting notice, then posts the
    * connecting listener and the prepare call to the main thread in that order. The result is the
    * outcome of posting the prepare call.
    */
   public final boolean prepareConnecting() {
      synchronized(this.LOCK) {
         this.statusTimer.cancelTimer();
         this.collectStatusTimer.cancelTimer();
         this.collectStatusTimer.started = false;
      }

      this.stopTunnelAndCache();
      synchronized(this.LOCK) {
         this.showNotification(this.notificationTitleId, VpnNotificationStyles.YELLOW);
      }

      VpnCallStateListenerConnecting task = new VpnCallStateListenerConnecting(this);
      Android.app.post(task);
      VpnCallConnectionPrepare call = new VpnCallConnectionPrepare(this);
      return Android.app.post(call);
   }

   public final void requestStatus() {
      VpnCallStateListenerStatus task = new VpnCallStateListenerStatus(this);
      Android.app.post(task);
   }

   /**
    * A null address is ignored and does not set the lock.
    */
   public final void setPingServerLocked(InetAddress serverAddress) {
      if(serverAddress != null) {
         synchronized(this.LOCK) {
            this.pingServerLocked = true;
            String address = serverAddress.getHostAddress();
            Endpoint.setPingServer(address);
         }
      }

   }

   public final void applyNetworkFlags(VpnNetworkFlags flags) {
      // The new flags are merged into the profile's stored flags, and the result is saved back to
      // the profile before the two checks below use it.
      VpnNetworkFlags currentFlags = this.profile.getNetworkFlags();
      currentFlags.merge(flags);
      this.profile.setNetworkFlags(currentFlags);
      if(this.profile.isAlwaysUp(currentFlags)) {
         this.alwaysUp = false;
      }

      if(this.profile.isSavePassword(currentFlags)) {
         this.hasSavePassword = false;
      }

   }

   public final void setPingServerIfUnlocked(InetAddress serverAddress) {
      if(serverAddress != null) {
         synchronized(this.LOCK) {
            if(!this.pingServerLocked) {
               String address = serverAddress.getHostAddress();
               Endpoint.setPingServer(address);
            }
         }
      }

   }

   /**
    * With a running thread, the error goes through the thread's onError; otherwise it goes
    * straight to reportErrorState.
    */
   public final void reportError(int notification) {
      VpnThread threadToReport = this.getThread();
      if(threadToReport != null) {
         threadToReport.onError(notification);
      } else {
         this.reportErrorState(notification);
      }

   }

   public final void reportErrorState(int notification) {
      String message;
      // Only a positive resource id is recorded and reported as a message, but the ERROR event
      // below fires for any value, including zero or a negative value.
      if(notification > 0) {
         message = Android.resources.getString(notification);
         synchronized(this.LOCK) {
            this.errorCode = notification;
            this.reportError(message, false);
         }
      }

      this.handleEvent(VpnEvents.ERROR);
   }
}

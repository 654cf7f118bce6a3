/*
 * Keeps the single current VPN connection and decides which connection runs next, with all shared
 * state read and changed under Android.LOCK. A new request queues itself and disconnects the
 * current connection. When that connection reports onConnectionClosed, scheduleNext starts the
 * queued request, else reconnects the last always-up profile, else starts the web filter profile.
 * handleNetworkChange and reconnect also drive scheduleNext, while the establish, abort and
 * connect calls update what it will choose.
 */
package alterel.vpn;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import f0.android.Android;
import f0.net.Networks;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.app.AlteRelSession;
import alterel.endpoint.Endpoint;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnConnectionIdle;
import alterel.vpn.connection.VpnConnectionQueue;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfiles;
import alterel.vpn.service.VpnService;
import alterel.vpn.statemachine.VpnEvents;
import alterel.webfilter.WebFilter;

public final class VpnSystem {

    /**
     * Set after a connection fails to establish, and stops scheduleNext from auto-reconnecting or
     * starting the web filter. A pending request or a network change clears it. All reads and
     * writes here happen under LOCK.
     */
    private static volatile boolean skipAutoConnect;

    private static final Object LOCK = Android.LOCK;

    /**
     * Sentinel meaning no connection is running; code compares against it by identity.
     */
    private static final VpnConnection idleConnection = new VpnConnectionIdle();
    private static final VpnConnectionQueue pendingConnections = new VpnConnectionQueue();

    private static VpnService service;
    /**
     * Never null: it holds either idleConnection or the connection scheduleNext last started.
     */
    private static VpnConnection currentConnection = idleConnection;
    /**
     * Always-up profile to reconnect after a close. onConnectionEstablished sets it, and connect,
     * abortConnection and a declined auto-connect clear it.
     */
    private static VpnProfile lastProfile;
    
    /**
     * Records the service and returns whichever connection is current at that moment.
     */
    public static VpnConnection attachService(final VpnService service) {
        synchronized (LOCK) {
            VpnSystem.service = service;

            return currentConnection;
        }
    }

    /**
     * Clears lastProfile and the current connection's alwaysUp first, so the connection being
     * replaced is not auto-reconnected once it closes. startConnection takes LOCK again, which
     * works because Java monitors are reentrant.
     */
    public static void connect(final AlteRelSession session, final VpnProfile profile, final String host,
        final String username, final String password) {

        synchronized (LOCK) {
            VpnConnection currentConnection = VpnSystem.currentConnection;
            lastProfile = null;
            currentConnection.alwaysUp = false;
            startConnection(session, profile, host, username, password);
        }
    }

    /**
     * Resets the current connection to idle, then chooses what starts next; every caller holds
     * LOCK. Nothing happens while the application is exiting. Without a network, an explicit next
     * is put at the head of the queue, and a null next queues nothing.
     */
    private static void scheduleNext(VpnConnection previous, VpnConnection next) {

        VpnSystem.currentConnection = idleConnection;

        if (!AlteRelApplication.isExiting()) {
            if (isNetworkAvailable()) {
                if (next == null) {
                    // A reconnect is needed only when an always-up profile is remembered. The
                    // closed connection must either have used another profile, or used that
                    // profile and still report itself established.
                    boolean reconnectRequired = false;
                    if (lastProfile != null) {
                        if (previous.profile.equals(lastProfile)) {
                            reconnectRequired = previous.isEstablished();
                        } else {
                            reconnectRequired = true;
                        }
                    }

                    if (previous.wasEstablishFailed) {
                        // new connection failed establishment
                        skipAutoConnect = true;
                    }

                    // A queued request beats automatic choices and clears skipAutoConnect. So
                    // after a failed establishment, a pending request still starts, and later
                    // auto-connects are allowed again.
                    VpnConnection pending = pendingConnections.poll();
                    if (pending != null) {
                        skipAutoConnect = false;
                        next = pending;
                    } else {
                        if (reconnectRequired && lastProfile != null) {
                            if (!skipAutoConnect && lastProfile.canAutoConnect()) {
                                AlteRelSession originalMainSession = AlteRelAndroid.mainSession;
                                originalMainSession.setProfile(lastProfile);
                                next = new VpnConnection(originalMainSession, lastProfile,
                                    null, null, null);
                            } else {
                                // Forgetting the profile here means later closes do not retry it
                                // until another always-up connection is established.
                                lastProfile = null;
                            }
                        }

                        // Fallback: the web filter profile runs in a fresh session when nothing
                        // else was chosen, unless the web filter is disabled or auto-connect is
                        // being skipped.
                        if (next == null) {
                            if (WebFilter.isDisabled() || skipAutoConnect) {
                                next = null;
                            } else {
                                next = new VpnConnection(new AlteRelSession(), VpnProfiles.webFilterProfile, null, null, null);
                            }
                        }
                    }
                }

                if (next != null) {
                    VpnSystem.currentConnection = next;
                    next.handleEvent(VpnEvents.START);
                }
            } else if (next != null) {
                pendingConnections.addFirst(next);
            }
        }
    }

    public static VpnConnection startConnection(final AlteRelSession session, final VpnProfile profile,
        final String host, final String username, final String password) {

        // Built outside the lock and returned even when it only waits in the queue.
        final VpnConnection connection = new VpnConnection(session, profile, host, username, password);

        synchronized (LOCK) {
            final VpnConnection curr = currentConnection;

            // When idle, the new connection starts at once. Otherwise it replaces every queued
            // request and the current connection is told to disconnect; that connection's close
            // then lets scheduleNext start this one.
            if (curr == idleConnection) {
                scheduleNext(curr, connection);
            } else {
                pendingConnections.clear();
                pendingConnections.add(connection);
                curr.handleEvent(VpnEvents.DISCONNECT);
            }
        }

        return connection;
    }

    /**
     * Detaches only the same service instance, so a stale detach after a newer attach leaves the
     * newer service in place.
     */
    public static void detachService(final VpnService service) {
        synchronized (LOCK) {
            if (service == VpnSystem.service) {
                VpnSystem.service = null;
            }
        }
    }

    /**
     * True only while the application is exiting, the connection is idle and no service is
     * attached; outside exit it is always false.
     */
    public static boolean isIdle() {
        boolean isIdle = false;

        if (AlteRelApplication.isExiting()) {
            synchronized (LOCK) {
                isIdle = currentConnection == idleConnection && service == null;
            }
        }

        return isIdle;
    }

    /**
     * When idle, runs the same choice as after a close. When busy, a connection whose
     * shouldRestart is true is replaced by a new one with the same session, profile, host and
     * credentials; the new one queues while the old one disconnects.
     */
    public static void reconnect() {
        synchronized (LOCK) {
            final VpnConnection curr = currentConnection;

            if (curr == idleConnection) {
                scheduleNext(curr, null);
            } else if (curr.shouldRestart()) {
                startConnection(curr.session, curr.profile, curr.host, curr.user, curr.password);
            }
        }
    }

    /**
     * False while exiting or when "com.fortinet.alterel" is installed. A non-empty
     * Endpoint.host(12) counts as available. Otherwise only mobile, Wi-Fi, WiMAX and Bluetooth
     * networks that are connected or connecting count.
     */
    public static boolean isNetworkAvailable() {
        boolean networkAvailable = false;

        if (AlteRelApplication.isExiting() || Android.isPackageInstalled("com.fortinet.alterel")) {
            networkAvailable = false;
        } else if (!Networks.isEmpty(Endpoint.host(12))) {
            networkAvailable = true;
        } else {
            final NetworkInfo info = Android.connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkAvailable = info.isConnectedOrConnecting();
                        break;
                }
            }
        }

        return networkAvailable;
    }

    public static VpnConnection getConnection() {
        synchronized (LOCK) {
            return currentConnection;
        }
    }

    public static VpnService getService() {
        synchronized (LOCK) {
            return service;
        }
    }

    public static void disconnect() {
        synchronized (LOCK) {
            final VpnConnection curr = currentConnection;

            if (curr != idleConnection) {
                curr.handleEvent(VpnEvents.DISCONNECT);
            }
        }
    }

    /**
     * A network change re-enables auto-connect. An idle system then picks a connection. A lost
     * network while the web filter profile runs disconnects it, and that close starts scheduling
     * again.
     */
    public static void handleNetworkChange(final boolean connectionLost) {
        synchronized (LOCK) {
            skipAutoConnect = false;

            final VpnConnection curr = currentConnection;

            if (curr == idleConnection) {
                scheduleNext(curr, null);
            } else if (connectionLost && curr.profile == VpnProfiles.webFilterProfile) {
                curr.handleEvent(VpnEvents.DISCONNECT);
            }
        }
    }
    /**
     * Only an always-up connection that is established is remembered for reconnects. At that
     * point, a current connection on the web filter profile is told to disconnect.
     */
    public static void onConnectionEstablished(VpnConnection conn) {
        synchronized (LOCK) {
            final VpnConnection curr = currentConnection;
            if (conn.alwaysUp && conn.isEstablished()) {
                lastProfile = conn.profile;
                if (VpnProfiles.webFilterProfile == curr.profile) {
                    curr.handleEvent(VpnEvents.DISCONNECT);
                }
            }
        }
    }

    public static boolean isRunning() {
        synchronized (LOCK) {
            return service != null;
        }
    }

    /**
     * Closes from connections that are no longer current are ignored, so a stale close cannot
     * schedule a second time.
     */
    public static void onConnectionClosed(VpnConnection connection) {
        synchronized (LOCK) {
            VpnConnection curr = currentConnection;

            if (curr == idleConnection || curr == connection) {
                scheduleNext(curr, null);
            }
        }
    }

    /**
     * Only the current, non-idle connection can be aborted. Clearing lastProfile and alwaysUp
     * keeps its close from leading to an automatic reconnect.
     */
    public static void abortConnection(VpnConnection conn) {
        synchronized (LOCK) {
            final VpnConnection curr = currentConnection;
            if (conn != idleConnection && conn == curr) {
                lastProfile = null;
                conn.alwaysUp = false;
                conn.aborted = true;
                conn.handleEvent(VpnEvents.DISCONNECT);
            }
        }
    }
}

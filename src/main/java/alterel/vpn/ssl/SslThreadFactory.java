/*
 * Starts the SSL tunnel daemon and builds an SslThread bound to it. createThread reads server,
 * port, credentials and the client certificate from the profile's preferences; values already on
 * the connection take precedence for host, user and password. It exports server certificates, then
 * runs the daemon under the shared LOCK and connects to it over local TCP. If the daemon fails to
 * start or never accepts a connection, createThread returns null instead of a thread.
 */
package alterel.vpn.ssl;

import android.content.SharedPreferences;
import android.util.Log;

import f0.android.Android;
import f0.utils.Files;
import f0.utils.ProcessKiller;
import f0.utils.Processes;
import f0.utils.ServerCertificates;

import alterel.app.AlteRelAndroid;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnSocket;
import alterel.vpn.service.VpnThread;
import alterel.vpn.service.VpnThreadFactory;
import alterel.vpn.service.VpnThreadSocket;

public final class SslThreadFactory extends VpnThreadFactory {

    public static void killStaleDaemons(ProcessKiller killer) {
        // A failed kill is only logged; the second process is still attempted.
        if (!killer.kill("fctsslvpndaemon")) {
            Log.e("AlteRel", "Unable to kill fctsslvpndaemon");
        }
        if (!killer.kill("get_fortisslvpn_info")) {
            Log.e("AlteRel", "Unable to kill get_fortisslvpn_info");
        }
    }

    private static VpnSocket startDaemon(VpnConnection connection) {
        VpnSocket socket;
        // Holding LOCK keeps daemon launches from overlapping, so the cleanup and connect below
        // don't race another start.
        synchronized (LOCK) {
            String fctsslvpndaemon = new StringBuilder(Android.filesDir).append("/").append("fctsslvpndaemon").toString();
            // Clears cert.pfx and transdata.txt left by an earlier run. SslThread rewrites
            // cert.pfx later only when a client certificate exists.
            Files.deleteFile(new StringBuilder(Android.filesDir).append("/cert.pfx").toString());
            Files.deleteFile(new StringBuilder(Android.filesDir).append("/transdata.txt").toString());
            boolean success = Processes.run(fctsslvpndaemon, Android.filesDir, AlteRelAndroid.encryptionKey);
            if (!success) {
                socket = null;
            } else {
                // connectTcp makes up to 180 attempts with a 500 ms sleep before each, so this can
                // block about 90 seconds and yields null if every attempt fails.
                socket = VpnThreadSocket.connectTcp(connection);
            }
        }
        return socket;
    }

    @Override
    public final VpnThread createThread(VpnConnection connection) {
        SharedPreferences sharedPreferences = connection.profile.getSharedPreferences();
        String server = SslStorage.resolveServer(sharedPreferences, connection.host);
        int port = SslStorage.getPort(sharedPreferences);
        String user = SslStorage.resolveUser(sharedPreferences, connection.user);
        String password = SslStorage.resolvePassword(sharedPreferences, connection.password);
        byte[] certData = SslStorage.getClientCertBytes(sharedPreferences);
        String certPassword = SslStorage.getClientCertPassword(sharedPreferences);
        // Runs before the daemon starts, inside createThread.
        ServerCertificates.exportCertificates();
        VpnSocket socket = startDaemon(connection);
        // A null socket gives a null thread, so callers must handle a failed start.
        return socket == null ? null : new SslThread(connection, socket, server, port, user, password, certData, certPassword);
    }
}

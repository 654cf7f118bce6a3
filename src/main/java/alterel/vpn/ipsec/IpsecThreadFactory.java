/*
 * Prepares and starts an IPsec session for a connection. createThread resolves the host, user,
 * password and DHCP flag from the profile's preferences, writes the config and exports server
 * certificates, then has openSocket launch the daemon in the background and connect to its local
 * socket. cleanup kills that daemon and deletes the socket file.
 */
package alterel.vpn.ipsec;

import android.content.SharedPreferences;
import android.util.Log;

import f0.android.Android;
import f0.utils.AbstractRunnable;
import f0.utils.Files;
import f0.utils.ProcessKiller;
import f0.utils.Processes;
import f0.utils.ServerCertificates;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnSocket;
import alterel.vpn.service.VpnThread;
import alterel.vpn.service.VpnThreadFactory;
import alterel.vpn.service.VpnThreadSocket;

public final class IpsecThreadFactory extends VpnThreadFactory {
  /**
   * The socket path used both for connecting and for deletion in cleanup.
   */
  private static final String SOCKET_PATH = Android.filesDir + "/ike.sock";

  private static final StartDaemonsRunnable START_DAEMONS =
    new StartDaemonsRunnable();

  /**
   * Socket deletion runs even when the kill fails; the failure is only logged.
   */
  public static void cleanup(ProcessKiller processKiller) {
    if (!processKiller.kill("fortike")) {
        Log.e("AlteRel", "Unable to kill fortike");
    }
    Files.deleteFile(SOCKET_PATH);
  }

  @Override
  public final VpnThread createThread(VpnConnection connection) {
      final SharedPreferences sp = connection.profile.getSharedPreferences();

    final String host =
      IpsecStorage.getServerAddress(sp, connection.host);
    final String user =
      IpsecStorage.getUser(sp, connection.user);
    final String password =
      IpsecStorage.getPassword(sp, connection.password);
    final boolean dhcpEnabled =
      IpsecStorage.usesDhcp(sp);

    // The config and server certificates are written before openSocket launches the daemon.
    IpsecSaveConfig.save(sp, host, user, password);
    ServerCertificates.exportCertificates();

    final VpnSocket vpnSocket = openSocket(connection);
    // A failed socket connection returns null and no thread is created.
    return vpnSocket == null ? null :
      new IpsecThread(connection, vpnSocket, host, user, password, dhcpEnabled);
  }

  private static VpnSocket openSocket(final VpnConnection connection) {
    // The lock keeps two connections from launching the daemon and connecting at the same time.
    synchronized (LOCK) {
        // The launch runs on the executor, so the connect below begins without waiting for it.
        Android.executor.execute(START_DAEMONS);

      return VpnThreadSocket.connectLocal(SOCKET_PATH, connection);
    }
  }

  private static class StartDaemonsRunnable extends AbstractRunnable {
    @Override
    public void run() {
        // Runs the daemon binary stored in the app files directory.
        Processes.run(Android.filesDir + "/fortike");
    }
  }
}

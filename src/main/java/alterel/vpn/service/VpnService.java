package alterel.vpn.service;

import android.content.Intent;
import android.os.IBinder;

import f0.android.Android;
import f0.utils.WorkerThread;

import alterel.vpn.DaemonSockets;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;

/**
 * The app's {@link android.net.VpnService}. It is attached to {@link VpnSystem} while it lives,
 * answers binds with {@link VpnServiceStub} and starts the descriptor channel's accept thread once
 * per process.
 */
public final class VpnService extends android.net.VpnService
{
  public static final Intent serviceIntent = new Intent(Android.context, VpnService.class);

  private static WorkerThread acceptThread;

  /**
   * Drops the connection's binding and stops a running service; service may be null.
   */
  public static void release(VpnService service, VpnConnection connection)
  {
    connection.unbind();
    if (service != null)
    {
      service.stopSelf();
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    VpnSystem.attachService(this);
    synchronized (VpnService.class)
    {
      if (acceptThread == null)
      {
        acceptThread = DaemonSockets.newAcceptThread();
        acceptThread.start();
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new VpnServiceStub();
  }

  @Override
  public void onDestroy()
  {
    VpnSystem.detachService(this);
    super.onDestroy();
  }
}

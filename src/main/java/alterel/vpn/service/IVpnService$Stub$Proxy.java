package alterel.vpn.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * {@link IVpnService} remote proxy.
 * @see IVpnService$Stub
 */
class IVpnService$Stub$Proxy implements IVpnService
{
  private IBinder remote;

  IVpnService$Stub$Proxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public IBinder asBinder()
  {
    return remote;
  }

  @Override
  public final void ping() throws RemoteException
  {
    // Both parcels come from the pool and are recycled in finally, even when transact throws.
    final Parcel data = Parcel.obtain();
    final Parcel reply = Parcel.obtain();
    try
    {
      // Must match the descriptor the stub enforces, or the remote side rejects the call.
      data.writeInterfaceToken("alterel.vpn.service.IVpnService");
      remote.transact(1, data, reply, 0);
      // Rethrows here any exception the remote side wrote into the reply.
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}

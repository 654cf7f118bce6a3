/*
 * Defines a binder interface with a single call, ping, together with the Stub and Proxy pair that
 * carries it between processes. Stub registers itself under the descriptor string, so asInterface
 * returns the object directly when the caller shares its process and wraps a remote binder in
 * Proxy otherwise. Proxy.ping writes the interface token and sends FIRST_CALL_TRANSACTION.
 * Stub.onTransact checks that token, calls ping and writes an empty reply. Both sides must
 * therefore agree on the descriptor and on the transaction code.
 */
package alterel.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Android Interface Definition Language (AIDL) interface for {@link VpnService}.
 * @see VpnService
 */
public interface IVpnService extends IInterface
{
  void ping() throws RemoteException;

  /**
   * Type-safe {@link IVpnService} binder.
   */
  public static abstract class Stub extends Binder implements IVpnService
  {
    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it for callers in the same process.
      attachInterface(this, "alterel.vpn.service.IVpnService");
    }

    /**
     * @return local object (if available) or {@link Proxy}, <code>null</code> if the binder is <code>null</code>
     */
    public static IVpnService asInterface(IBinder iBinder)
    {
      if (iBinder == null)
      {
        return null;
      }
      else
      {
        IInterface iInterface = iBinder.queryLocalInterface("alterel.vpn.service.IVpnService");
        // A local object that does not implement IVpnService falls through to the Proxy branch.
        if ((iInterface != null) && (iInterface instanceof IVpnService))
        {
          return ((IVpnService) iInterface);
        }
        else
        {
          return new Proxy(iBinder);
        }
      }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
        // A descriptor query is answered with the same string that enforceInterface and
        // writeInterfaceToken use.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString("alterel.vpn.service.IVpnService");
          return true;
        }

        // FIRST_CALL_TRANSACTION is ping; the proxy sends the same code.
        case FIRST_CALL_TRANSACTION:
        {
          // Preamble.
          data.enforceInterface("alterel.vpn.service.IVpnService");

          ping();

          // Proxy.ping reads this header back with readException. If ping throws, this line is
          // skipped and the exception leaves onTransact.
          reply.writeNoException();
          return true;
        }
      }

      // Codes this switch does not handle get Binder's default processing.
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * {@link IVpnService} remote proxy.
     * @see IVpnService.Stub
     */
    private static class Proxy implements IVpnService
    {
      private IBinder remote;

      Proxy(IBinder remote)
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
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("alterel.vpn.service.IVpnService");
          // Flags of 0 make this a blocking call that returns only after the reply parcel is
          // filled.
          remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
          reply.readException();
        }
        finally
        {
          // Both parcels go back to the pool in finally, even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}

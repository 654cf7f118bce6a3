package alterel.vpn.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Type-safe {@link IVpnService} binder.
 */
public abstract class IVpnService$Stub extends Binder implements IVpnService
{
  public IVpnService$Stub()
  {
    // Registers the descriptor so queryLocalInterface returns this object to callers in the same
    // process.
    attachInterface(this, "alterel.vpn.service.IVpnService");
  }

  /**
   * @return local object (if available) or {@link IVpnService$Stub$Proxy Proxy}, <code>null</code> if the binder is <code>null</code>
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
      // Same-process binder: the object is used directly and nothing is parceled.
      if ((iInterface != null) && (iInterface instanceof IVpnService))
      {
        return ((IVpnService) iInterface);
      }
      else
      {
        // Binder from another process: every call goes through transact.
        return new IVpnService$Stub$Proxy(iBinder);
      }
    }
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
  {
    switch (code)
    {
      // Answers the framework's query for this binder's descriptor.
      case INTERFACE_TRANSACTION:
      {
        reply.writeString("alterel.vpn.service.IVpnService");
        return true;
      }

      // Code 1 is ping; the proxy sends the same code.
      case 1:
      {
        // Preamble.
        data.enforceInterface("alterel.vpn.service.IVpnService");

        ping();

        reply.writeNoException();
        return true;
      }
    }

    // Unknown codes fall back to the default Binder handling.
    return super.onTransact(code, data, reply, flags);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }
}

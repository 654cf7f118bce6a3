/*
 * Local binder for the service. ping does nothing. onTransact acts only on LAST_CALL_TRANSACTION,
 * where it calls onRevoke on the current service if one exists and returns true; it returns false
 * for every other code.
 */
package alterel.vpn.service;

import android.os.Parcel;

import alterel.vpn.VpnSystem;

/**
 * Local binder object for {@link VpnService} (AIDL).
 * @see VpnService
 */
final class VpnServiceStub extends IVpnService.Stub
{

  @Override
  public final void ping()
  {
    // No implementation required (ping)
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    boolean result;

    if (LAST_CALL_TRANSACTION == code)
    {
      VpnService service = VpnSystem.getService();
      if (service != null)
      {
        service.onRevoke();
      }
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }

  @Override
  public final String toString()
  {
    return super.toString();
  }
}

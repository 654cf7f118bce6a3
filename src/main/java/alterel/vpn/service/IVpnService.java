package alterel.vpn.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Android Interface Definition Language (AIDL) interface for {@link VpnService}.
 * @see VpnService
 */
public interface IVpnService extends IInterface
{
  /**
   * Carries no data; a completed call only shows that the binder answers.
   */
  void ping() throws RemoteException;
}

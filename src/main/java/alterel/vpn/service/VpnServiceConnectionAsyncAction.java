/*
 * Wraps one step sent through VpnServiceConnection. performAction posts the task to
 * Android.handler, and run calls the subclass action there. Any Throwable from action becomes a
 * "could not perform step" error on the connection instead of leaving run.
 */
package alterel.vpn.service;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.AbstractRunnable;

import alterel.vpn.connection.VpnConnection;

/**
 * Generic action for {@link VpnServiceConnection}.
 *
 * @see VpnServiceConnection
 */
public abstract class VpnServiceConnectionAsyncAction extends AbstractRunnable
{
  protected final VpnConnection connection;


  public VpnServiceConnectionAsyncAction(VpnConnection connection)
  {
    this.connection = connection;
  }

  protected abstract void action();

  final void performAction()
  {
    Android.handler.post(this);
  }

  @Override
  public final void run()
  {
    try
    {
      action();
    }
    catch (Throwable throwable)
    {
      connection.reportError(R.string.notification_could_not_perform_step_msg);
    }
  }

  @Override
  public final String toString()
  {
    return super.toString();
  }
}

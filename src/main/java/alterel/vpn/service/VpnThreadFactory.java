package alterel.vpn.service;

import alterel.vpn.connection.VpnConnection;

/**
 * Abstract factory for tunnel threads.
 *
 * @see VpnThread
 * @see VpnConnection
 */
public abstract class VpnThreadFactory
{
  /**
   * A separate lock from VpnRunnable.LOCK; holding one does not guard what the other does.
   */
  protected static final Object LOCK = new Object();

  /**
   * Subclasses create the session thread bound to the given connection.
   */
  public abstract VpnThread createThread(VpnConnection connection);

  @Override
  public final String toString()
  {
    return super.toString();
  }
}

package alterel.vpn.service;

import f0.utils.AbstractRunnable;

/**
 * Delayed task that shuts down its owning session.
 */
class VpnRunnable$AbortAllWorkRun extends AbstractRunnable
{
  private final VpnRunnable owner;

  public VpnRunnable$AbortAllWorkRun(VpnRunnable owner, String s)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    // Shuts the session down in whatever state it is in when the delay expires.
    owner.shutdown();
  }
}

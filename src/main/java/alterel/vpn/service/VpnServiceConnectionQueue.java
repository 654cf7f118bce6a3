package alterel.vpn.service;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue of pending actions for {@link VpnServiceConnection}.
 */
final class VpnServiceConnectionQueue extends ConcurrentLinkedQueue
{
  // Just a special container.
}

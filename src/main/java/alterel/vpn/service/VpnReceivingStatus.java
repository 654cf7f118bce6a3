package alterel.vpn.service;

/**
 * Run loop statuses container.
 *
 * @see VpnRunnable
 */
public enum VpnReceivingStatus
{
  /**
   * OKAY and IGNORE keep the run loop going; only OKAY is followed by a heartbeat. CLOSED and
   * ERROR end the loop.
   */
  RECEIVING_OKAY,
  RECEIVING_CLOSED,
  RECEIVING_ERROR,
  RECEIVING_IGNORE
  ;
}

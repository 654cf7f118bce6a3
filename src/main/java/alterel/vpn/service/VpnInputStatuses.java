package alterel.vpn.service;

/**
 * Input states descriptor container.
 *
 * @see VpnRunnable
 */
public enum VpnInputStatuses
{
  /**
   * Sent when server certificate checking is off in the profile, so no prompt is shown.
   */
  ACCEPT_SERVER_CERTIFICATE
  ;
}

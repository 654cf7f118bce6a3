/*
 * A connection with null session, profile and credentials whose handleEvent ignores every event.
 */
package alterel.vpn.connection;

import alterel.vpn.statemachine.VpnEvents;

public final class VpnConnectionIdle extends VpnConnection {
   public VpnConnectionIdle() {
      super(null, null, null, null, null);
   }

   @Override
   public final void handleEvent(VpnEvents event) {
   }
}

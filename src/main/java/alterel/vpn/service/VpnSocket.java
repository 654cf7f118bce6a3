package alterel.vpn.service;

import java.io.IOException;

/**
 * Base dummy class for abstract secure sockets.<br>
 * Implement specific protocol to deal with your server.
 */
public class VpnSocket
{

  /*
   * Dummy stubs.
   */

  protected boolean write(byte[] buffer, int size) throws IOException
  {
    // The default reports failure; VpnThread passes false from write back to its caller as a
    // failed send.
    return false;
  }

  protected boolean isConnected()
  {
    // The default is never connected, so every VpnThread socket check fails until a subclass
    // overrides this.
    return false;
  }

  protected byte[] read() throws IOException
  {
    return null;
  }

  protected void disconnect()
  {
    return;
  }

  protected boolean readFully(byte[] buffer) throws IOException
  {
    return false;
  }
}

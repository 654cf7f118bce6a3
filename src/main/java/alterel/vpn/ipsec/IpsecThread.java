/*
 * Drives one IPsec session over a VpnSocket using a binary protocol. Each message starts with an
 * 8-byte header of four little-endian 16-bit fields: length, type, signed result, and status.
 * receive parses the header into readCount (type), writeCount (result) and connectionStatus, and
 * reads any payload into receivedData. buildHeartbeat then picks the reply from that type and
 * result. The exchange opens with buildInitial and buildHello. reqId, dhcpPending and retryCount
 * carry state between replies.
 */
package alterel.vpn.ipsec;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.EncryptorAES;
import f0.utils.Processes;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.endpoint.Endpoint;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnReceivingStatus;
import alterel.vpn.service.VpnSocket;
import alterel.vpn.service.VpnThread;

import java.io.IOException;

/**
 * IPsec VPN thread.
 */
final class IpsecThread extends VpnThread {
  /**
   * Copied from the profile's client IP mode; when true, one DHCP step runs before the session is
   * reported as established.
   */
  private final boolean dhcpEnabled;
  /**
   * Starts true and is cleared the first time the DHCP request is sent, so that request goes out
   * at most once per thread.
   */
  private boolean dhcpPending;
  /**
   * Set by buildHello to the number of length-prefixed entries it sent. A type-519 reply echoing
   * this value in its first payload byte counts as an acknowledgment.
   */
  private byte reqId;
  /**
   * Counts type-514 replies with result 3. It is reset when the session is established.
   */
  private int retryCount;

  protected IpsecThread(VpnConnection connection,
                        VpnSocket vpnSocket,
                        String serverAddress,
                        String user,
                        String password,
                        boolean dhcpEnabled) {
    super(connection, vpnSocket, serverAddress, user, password);
    this.dhcpEnabled = dhcpEnabled;
    this.dhcpPending = true;
    // Uses the user and host fields set by the superclass constructor.
    Endpoint.setUsername(this.user, this.host);
  }

  @Override
  protected final byte[] buildInitial() {
    // A header only, with type 259 and status 514.
    return buildHeader(259, 514);
  }

  @Override
  protected final byte[] buildHello() {
    final int uid = Android.context.getApplicationInfo().uid;
    final String encryptedPassword =
            new EncryptorAES("PLACEHOLDER_PASS",
                new byte[] {0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00}).encrypt(password);

    // Header template: bytes 2 and 3 (7, 2) give type 519 in little-endian. Bytes 0 and 1 receive
    // the total length below.
    final byte[] packetSignature = {0, 0, 7, 2, 0, 0, 0, 0};
    final byte[] terminator = {(byte) 0xFF};
    final byte[] staticKeyOption = "-i".getBytes(Android.UTF_8);
    final byte[] versionOption = "-v".getBytes(Android.UTF_8);
    final byte[] passwordOption = "-p".getBytes(Android.UTF_8);
    final byte[] clientOption = "-c".getBytes(Android.UTF_8);
    final byte[] userIdOption = "-u".getBytes(Android.UTF_8);
    final byte[] debugOption = "-d".getBytes(Android.UTF_8);

    final byte[] staticKey =
      AlteRelAndroid.encryptionKey.getBytes(Android.UTF_8);
    final byte[] productName =
      ("AlteRel_Android_v" + Android.versionName).getBytes(Android.UTF_8);
    final byte[] clientPassword =
      Strings.nullToEmpty(encryptedPassword).getBytes(Android.UTF_8);
    final byte[] clientName = "AlteRel".getBytes(Android.UTF_8);
    final byte[] userId = Integer.toString(uid).getBytes(Android.UTF_8);
    final byte[] debugLevel = "0".getBytes(Android.UTF_8);
    final byte[][] packets = { packetSignature,
                               staticKeyOption,
                               staticKey,
                               versionOption,
                               productName,
                               passwordOption,
                               clientPassword,
                               clientOption,
                               clientName,
                               userIdOption,
                               userId,
                               debugOption,
                               debugLevel,
                               terminator };

    // Every entry except the header and the terminator is prefixed
    // with its length byte.
    int size = 0;
    // Total = 8 header bytes + 1 terminator + one length byte per other entry + all entry bytes.
    // With twelve prefixed entries that adds 12 length bytes.
    for (byte[] packet : packets) {
      if (packet != packetSignature && packet != terminator) {
        ++size;
      }
      size += packet.length;
    }
    // Determine the length of the packet.
    packetSignature[0] = (byte) size;
    // The length is little-endian across bytes 0 and 1. The template array is created fresh on
    // each call, so writing into it is harmless.
    packetSignature[1] = (byte) (size >> 8);
    final byte[] packet = new byte[size];
    int offset = 0;
    for (byte[] payload : packets) {
      if (payload != packetSignature && payload != terminator) {
        // A single length byte limits each option value to 255 bytes.
        packet[offset++] = (byte) payload.length;
      }
      System.arraycopy(payload, 0, packet, offset, payload.length);
      offset += payload.length;
    }

    // 14 entries minus the header and the terminator gives 12.
    reqId = (byte) (packets.length - 2);
    return packet;
  }

  @Override
  protected final byte[] buildHeartbeat() {
    byte[] response = null;
    // readCount and writeCount here hold the type and the signed result from the last received
    // header, not counters.
    switch (readCount) {
      case 514:
        if (writeCount == 0) {
          // On the first success with DHCP on, a type-518 request with status 515 goes out before
          // establishing. Its successful reply comes back through case 518 and resends the 514
          // request.
          if (dhcpEnabled && dhcpPending) {
            dhcpPending = false;
            response = buildHeader(518, 515);
          } else {
            retryCount = 0;
            response = onEstablishing();
          }
        } else if (writeCount == -302) {
          response = onBadCredentials();
        } else if (writeCount == -301) {
          response = onLicenseFailed();
        } else if (writeCount == 3) {
          // Result 3 waits one second and retries up to five times. The sixth time it sends the
          // same type-258 message as buildCloseMessage.
          Processes.sleepQuietly(1000L);
          if (++retryCount <= 5) {
            response = buildHeader(514, 514);
          } else {
            response = buildHeader(258, 514);
          }
        } else {
          response = onError(
            R.string.ipsec_could_not_establish_session_msg);
        }
        break;
      // The reply to the close or flush request; success means the tunnel is down.
      case 258:
        if (writeCount == 0) {
          response = onDisconnected();
        } else {
          response = onError(
            R.string.ipsec_could_not_flush_session_msg);
        }
        break;
      case 259:
        if (writeCount == 0) {
          // The payload holds two unsigned little-endian 32-bit counters, received first and then
          // sent. No reply is sent, since response stays null.
          if (receivedData != null &&
              receivedData.length >= 8) {
            final int[] values = new int[8];
            for (int i = 0; i < 8; i++) {
              // Adds 256 to negative Java bytes to get the 0..255 value, so byte -1 becomes 255.
              values[i] = receivedData[i] +
                (receivedData[i] < 0 ? 256 : 0);
            }
            // For example, bytes 0x10 0x27 0x00 0x00 give 16 + 39 * 256 = 10000.
            final long receivedBytes =
              values[0] + (values[1] << 8) +
              (values[2] << 16) + (values[3] << 24);
            final long sentBytes =
              values[4] + (values[5] << 8) +
              (values[6] << 16) + (values[7] << 24);
            connection.receivedBytes = receivedBytes;
            connection.sentBytes = sentBytes;
          }
        } else {
          response = onError(
            R.string.ipsec_could_not_update_status_msg);
        }
        break;
      case 769:
        response = onTokenNeeded();
        break;
      case 770:
        response = onTokenAgain();
        break;
      case 771:
        response = onTokenFailed();
        break;
      case 1281:
        response = handleChallenge(false);
        break;
      case 1282:
        response = handleChallenge(true);
        break;
      case 518:
        if (writeCount == 0) {
          response = buildHeader(514, 514);
        } else {
          response = onError(
            R.string.ipsec_could_not_run_dhcp_client_msg);
        }
        break;
      case 519:
        // With no payload, 0 is compared and never equals reqId (12), so the hello is sent again.
        final byte payload = (receivedData != null)
          ? receivedData[0] : 0;
        if (payload == reqId) {
          // On acknowledgment, requests the session with status 515 while the DHCP step is still
          // pending and 514 otherwise.
          response = buildHeader(
            514,
            (dhcpEnabled && dhcpPending) ? 515 : 514);
        } else {
          response = buildHello();
        }
        break;
      case 1025:
        response = onRoutingInfo();
        break;
    }
    // Any type not listed above leaves response null.
    return response;
  }

  @Override
  protected final byte[] buildCloseMessage() {
    return buildHeader(258, 514);
  }

  @Override
  protected final byte[] buildTokenResponse(String token) {
    // token.getBytes uses the platform default charset.
    return buildPacket(769, token.getBytes());
  }

  @Override
  protected final byte[] buildChallengeResponse(String token) {
    return buildPacket(1281, token.getBytes());
  }

  @Override
  protected final byte[] buildCertificateResponse(String token) {
    // Certificate challenges get no reply in this protocol.
    return null;
  }

  private static byte[] buildPacket(int type, byte[] payload) {
    // Only byte 0 holds the length and byte 1 stays zero, so this layout fits packets up to 255
    // bytes. Status bytes 2, 2 give 514.
    final byte[] buffer = new byte[8 + payload.length];
    buffer[0] = (byte) buffer.length;
    buffer[2] = (byte) type;
    buffer[3] = (byte) (type >> 8);
    buffer[6] = (byte) 2;
    buffer[7] = (byte) 2;
    System.arraycopy(payload, 0, buffer, 8, payload.length);
    return buffer;
  }

  private static byte[] buildHeader(int packetType, int connectionStatus) {
    final byte[] packet = new byte[8];
    // Always 8, a header with no payload. Bytes 1, 4 and 5 stay zero, so the result field is 0.
    packet[0] = (byte) packet.length;
    packet[2] = (byte) packetType;
    packet[3] = (byte) (packetType >> 8);
    packet[6] = (byte) connectionStatus;
    packet[7] = (byte) (connectionStatus >> 8);
    return packet;
  }

  @Override
  protected final VpnReceivingStatus receive() throws IOException {
    VpnReceivingStatus status = VpnReceivingStatus.RECEIVING_OKAY;
    final byte[] headerBuffer = new byte[8];
    // A failed header read ends reception as closed.
    if (!readFully(headerBuffer)) {
      status = VpnReceivingStatus.RECEIVING_CLOSED;
    } else {
      // The packet length is in the first short.
      int length = ((headerBuffer[0] & 0xFF) |
        ((headerBuffer[1] & 0xFF) << 8)) & 0xFFFF;
      readCount = ((headerBuffer[2] & 0xFF) |
        ((headerBuffer[3] & 0xFF) << 8)) & 0xFFFF;
      // The result is signed (e.g. -302 bad credentials, -301 license).
      writeCount = (short) ((headerBuffer[4] & 0xFF) |
        ((headerBuffer[5] & 0xFF) << 8));
      connectionStatus = ((headerBuffer[6] & 0xFF) |
        ((headerBuffer[7] & 0xFF) << 8)) & 0xFFFF;
      // A payload is read only when the length is more than the header. If a header-only packet
      // arrives, receivedData is not replaced.
      if (8 < length) {
        receivedData = new byte[length - 8];
        if (!readFully(receivedData)) {
          // A short payload read marks the packet to be ignored rather than closing the
          // connection.
          status = VpnReceivingStatus.RECEIVING_IGNORE;
        }
      }
    }
    return status;
  }
}

/*
 * A threaded session that exchanges messages over a VpnSocket and drives the connection's state.
 * run sends a hello, then loops on receive, which subclasses override. After each handled message
 * it sends a heartbeat, until the peer closes, an error occurs or isRunning turns false, and then
 * it shuts down. The build hooks all return null in this class, and sendData treats null as
 * success with nothing written, so nothing goes out until a subclass overrides them. The state
 * field and the pending flags are read and written under the shared LOCK; socket reads and writes
 * happen outside it.
 */
package alterel.vpn.service;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.net.InetAddresses;
import f0.utils.Processes;
import f0.utils.Strings;

import alterel.certificate.ServerCertificateConfirmationActivity;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.statemachine.VpnEvents;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
 * Base class for tunnel threaded session.<br>
 * Implement specific protocol to deal with your server.
 *
 * @see VpnThreadFactory
 */
public abstract class VpnThread extends VpnRunnable
{
  /**
   * The socket may be null. Every access first checks for null and for isConnected under LOCK.
   */
  private final VpnSocket socket;
  /**
   * The constructor replaces IDLE with CONNECTING, so a constructed thread first reports
   * CONNECTING.
   */
  private VpnThreadStates state = VpnThreadStates.IDLE;

  protected final String host;
  protected final String user;
  protected final String password;

  /**
   * run resets these counters to zero at the start of each loop pass.
   */
  protected int writeCount;
  protected int readCount;
  protected int connectionStatus;

  protected String lastMessage;
  /**
   * run clears this to null before each receive. onRoutingInfo and handleChallenge read whatever
   * the subclass stored here during that pass.
   */
  protected byte[] receivedData;


  public VpnThread(VpnConnection connection, VpnSocket socket, String host, String user, String password)
  {
    super(connection);
    this.socket = socket;
    // Null strings become empty, so host, user and password are never null.
    this.host = Strings.nullToEmpty(host);
    this.user = Strings.nullToEmpty(user);
    this.password = Strings.nullToEmpty(password);
    this.state = VpnThreadStates.CONNECTING;
  }

  private boolean isSocketReady()
  {
    boolean b;
    synchronized (LOCK)
    {
      if (socket == null || !socket.isConnected())
      {
        b = false;
      }
      else
      {
        b = true;
      }
    }
    return b;
  }

  /**
   * A null message counts as sent. A non-null message is written only when the socket exists and
   * is connected; otherwise the method returns false without throwing.
   */
  private boolean sendData(byte[] bytes) throws IOException
  {
    boolean b;
    if (bytes == null)
    {
      b = true;
    }
    else
    {
      synchronized (LOCK)
      {
        if (socket == null || !socket.isConnected())
        {
          return false;
        }
      }
      b = socket.write(bytes, bytes.length);
    }
    return b;
  }

  protected byte[] buildTokenResponse(String input)
  {
    return null;
  }

  protected byte[] buildChallengeResponse(String input)
  {
    return null;
  }

  protected byte[] buildCertificateResponse(String input)
  {
    return null;
  }

  /**
   * The flag is cleared before the response is built, so a second submit for the same prompt
   * returns false and sends nothing. submitChallenge and submitCertificate follow the same
   * pattern.
   */
  public final boolean submitToken(String input) throws IOException
  {
    synchronized (LOCK)
    {
      if (!tokenInputPending)
      {
        return false;
      }
      tokenInputPending = false;
    }
    return sendData(buildTokenResponse(input));
  }

  public final boolean submitChallenge(String challenge) throws IOException
  {
      byte[] response;

      synchronized (LOCK)
      {
        if (!challengePending)
        {
          return false;
        }
        challengePending = false;
      }
      response = buildChallengeResponse(challenge);
      return sendData(response);
  }

  public final boolean submitCertificate(String input) throws IOException
  {
      byte[] response;

      synchronized (LOCK)
      {
        if (!certificatePending)
        {
          return false;
        }
        certificatePending = false;
      }
      response = buildCertificateResponse(input);
      return sendData(response);
  }

  protected void recordEvent(String event)
  {
    // Hook for subclasses.
  }

  /**
   * Returns null so a handler can end with return notifyEvent(...).
   */
  protected final byte[] notifyEvent(String event)
  {
    recordEvent(event);
    return null;
  }

  protected final byte[] readFromSocket() throws IOException
  {
    synchronized (LOCK)
    {
      if (socket == null || !socket.isConnected())
      {
        return null;
      }
    }
    return socket.read();
  }

  /**
   * A null initial message counts as success.
   */
  public final boolean sendInitial() throws IOException
  {
      byte[] initial = buildInitial();
      boolean b;
      if (initial == null)
      {
        b = true;
      }
      else
      {
        b = sendData(initial);
      }
      return b;
  }

  /**
   * onDisconnected runs first, setting DISCONNECTED and raising the DISCONNECT event before the
   * close message is built. Returns true when the message is sent, or when the write fails with a
   * SocketException whose text contains ECONNRESET or EPIPE. Any other IOException gives false.
   */
  public final boolean sendCloseMessage()
  {
    byte[] closeMessage;

    onDisconnected();
    closeMessage = buildCloseMessage();
    try
    {
      return sendData(closeMessage);
    }
    catch (SocketException se)
    {
      // A peer that already dropped the connection counts as closed.
      String message = se.getMessage();
      if (message != null && (message.contains("ECONNRESET") || message.contains("EPIPE")))
      {
        return true;
      }
    }
    catch (IOException ioe)
    {
    }
    return false;
  }

  public final boolean isConnected()
  {
    boolean b;
    synchronized (LOCK)
    {
      if (VpnThreadStates.CONNECTED == state)
      {
        b = true;
      }
      else
      {
        b = false;
      }
    }
    return b;
  }

  /**
   * Returns true whenever this object is no longer the connection's current thread, whatever its
   * state. A replaced session therefore reads as stopped.
   */
  @Override
  protected final boolean isStopped()
  {
    boolean b = true;
    if (this == connection.getThread())
    {
      synchronized (LOCK)
      {
        if (VpnThreadStates.DISCONNECTED != state)
        {
            b = false;
        }
      }
    }
    return b;
  }

  protected final byte[] onDisconnected()
  {
    synchronized (LOCK)
    {
      state = VpnThreadStates.DISCONNECTED;
    }
    connection.handleEvent(VpnEvents.DISCONNECT);
    return null;
  }

  /**
   * Unlike onEstablishing and onDisconnected, this raises no event; it only sets CONNECTED and
   * marks the start time.
   */
  public final byte[] onConnected()
  {
    synchronized (LOCK)
    {
      state = VpnThreadStates.CONNECTED;
    }
    connection.markStartTime();
    return null;
  }

  protected final byte[] onEstablishing()
  {
    synchronized (LOCK)
    {
      state = VpnThreadStates.ESTABLISHING;
    }
    connection.handleEvent(VpnEvents.TUNNEL_READY);
    return null;
  }

  /**
   * Sets EXITING, and shutdown follows about one second later through scheduleAbort.
   */
  protected final byte[] onExiting()
  {
    synchronized (LOCK)
    {
      state = VpnThreadStates.EXITING;
    }
    scheduleAbort("goToExitingState");
    return null;
  }

  /**
   * Sets ERROR, reports the message id to the connection and schedules shutdown. VpnRunnable's
   * onBadCredentials and onLicenseFailed reach this method as well.
   */
  @Override
  public final byte[] onError(int errorCode)
  {
    synchronized (LOCK)
    {
      state = VpnThreadStates.ERROR;
    }
    connection.reportErrorState(errorCode);
    scheduleAbort("goToError");
    return null;
  }

  /**
   * Subclasses override this to read one message. CLOSED ends the loop, ERROR reports and ends it,
   * IGNORE skips the heartbeat, and OKAY goes on to the heartbeat.
   */
  protected VpnReceivingStatus receive() throws IOException
  {
      return VpnReceivingStatus.RECEIVING_OKAY;
  }

  /**
   * A failure the daemon reports: handled as an error with that message; nothing is sent back.
   */
  protected final byte[] reportFailure(int errorMessageId)
  {
    return onError(errorMessageId);
  }

  protected final byte[] onTokenNeeded()
  {
    requestTokenInput(R.string.notification_input_token_needed_title);
    return null;
  }

  protected final byte[] onTokenAgain()
  {
    requestTokenInput(R.string.notification_input_token_again_title);
    return null;
  }

  protected final byte[] onTokenFailed()
  {
    requestTokenInput(R.string.notification_input_token_failed_title);
    return null;
  }

  /**
   * Only the first call while no certificate check is pending does anything. If the profile's
   * preferences enable the server certificate check, the user is asked; otherwise the certificate
   * is accepted at once through sendInputStatus. The method always returns null.
   */
  public final byte[] onCertificateCheck()
  {
      byte[] response = null;

      synchronized (LOCK)
      {
        if (certificatePending)
        {
          return response;
        }
        certificatePending = true;
      }

      if (VpnProfileStorage.isServerCertCheck(connection.profile.getSharedPreferences()))
      {
        ServerCertificateConfirmationActivity.controller.launch();
      }
      else
      {
        connection.sendInputStatus(VpnInputStatuses.ACCEPT_SERVER_CERTIFICATE);
      }
      return response;
  }

  /**
   * Reads receivedData as UTF-8 text split on "|". The first token is resolved as the ping host
   * and the second is parsed into the profile's flags. For "a" alone, the flags are applied
   * unchanged. When receivedData is null, nothing is applied.
   */
  protected final byte[] onRoutingInfo()
  {
      InetAddress inetAddress = null;
      VpnNetworkFlags flags;

      if (receivedData != null)
      {
        String routingInfo = new String(receivedData, Android.UTF_8);
        flags = connection.profile.getNetworkFlags();
        // StringTokenizer skips empty tokens, so "|b" makes "b" the first token and resolves it as
        // the host.
        StringTokenizer tokenizer = new StringTokenizer(routingInfo, "|");
        if (tokenizer.hasMoreTokens())
        {
            inetAddress = InetAddresses.resolveHost(tokenizer.nextToken());
        }
        if (tokenizer.hasMoreTokens())
        {
            flags.parse(tokenizer.nextToken());
        }

        connection.applyNetworkFlags(flags);
        connection.setPingServerLocked(inetAddress);
      }
      return null;
  }

  protected byte[] buildHeartbeat()
  {
    return null;
  }

  protected byte[] buildHello()
  {
    return null;
  }

  protected byte[] buildInitial()
  {
    return null;
  }

  protected byte[] buildCloseMessage()
  {
    return null;
  }

  protected byte[] buildOptionalMessage()
  {
    return null;
  }

  protected final byte[] handleChallenge(boolean isBuildReply)
  {
      String challenge = "";
      // Without received data the challenge text is empty; otherwise it is trimmed.
      if (receivedData != null)
      {
        challenge = new String(receivedData, Android.UTF_8).trim();
      }
      // false prompts the user; true marks the challenge pending and has the connection send the
      // reply with the password.
      if (!isBuildReply)
      {
        requestChallengeInput(challenge);
      }
      else
      {
        synchronized (LOCK)
        {
          // When a challenge is already pending, the reply path returns without sending the
          // password again.
          if (challengePending)
          {
            return null;
          }
          challengePending = true;
        }
        connection.sendChallengeReply(password);
      }
      return null;
  }

  protected final boolean readFully(byte[] bytes) throws IOException
  {
    synchronized (LOCK)
    {
      if (socket == null || !socket.isConnected())
      {
        return false;
      }
    }
    return socket.readFully(bytes);
  }

  @Override
  public final boolean shutdown()
  {
      // The 200 ms pause happens only when the close message was sent, giving it that long before
      // the socket is disconnected.
      if (sendCloseMessage())
      {
        Processes.sleepQuietly(200L);
      }
      onDisconnected();
      if (socket == null)
      {
      }
      else
      {
        synchronized (LOCK)
        {
          socket.disconnect();
        }
      }
      // Always returns true, whether or not the socket existed.
      return true;
  }

  @Override
  public void run()
  {
    boolean helloSent = false;

    connection.handleEvent(VpnEvents.UPDATE_NOTIFICATION);

    try
    {
        byte[] bytes;
        if (isSocketReady())
        {
          // buildHello runs under LOCK, so subclass state it reads is not changed by another
          // thread meanwhile.
          synchronized (LOCK)
          {
            bytes = buildHello();
          }
          try
          {
            helloSent = sendData(bytes);
          }
          catch (IOException ioe)
          {
          }
        }
        // Hello fails when the socket is not ready, the write returns false, or the write throws.
        // A null hello counts as sent.
        if (!helloSent)
        {
            notifyEvent("failed");
            onError(R.string.notification_could_not_connect_daemon_msg);
            shutdown();
            return;
        }

        VpnReceivingStatus status;
        while (true)
        {
          this.connectionStatus = 0;
          this.readCount = 0;
          this.writeCount = 0;
          receivedData = null;
            try
            {
              status = receive();
              if (status == VpnReceivingStatus.RECEIVING_CLOSED)
                break;

              if (status == VpnReceivingStatus.RECEIVING_ERROR)
              {
                onError(R.string.notification_could_not_receive_message_msg);
                break;
              }

              if (status == VpnReceivingStatus.RECEIVING_IGNORE)
                continue;
            }
            catch (NumberFormatException nfe)
            {
                continue;
            }
            catch (SocketException se)
            {
                onError(R.string.notification_could_not_receive_message_msg);
                break;
            }
            catch (IOException ioe)
            {
                continue;
            }

            if (!isRunning())
              break;
            // The heartbeat is sent outside the inner try. An IOException from it reaches the
            // outer catch, which ends the loop.
            sendData(buildHeartbeat());
        }
    }
    catch (IOException e)
    {
    }

    // Runs on every exit from the loop. The early return above has already called shutdown itself.
    shutdown();
  }

  @Override
  public final String toString()
  {
    return super.toString();
  }
}

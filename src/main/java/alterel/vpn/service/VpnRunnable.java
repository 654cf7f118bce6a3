/*
 * Base for a tunnel session that runs as a task and reports to a VpnConnection. Subclasses supply
 * isStopped, shutdown and onError. The base turns credential and license failures into error
 * reports, and raises token or challenge prompts for the user. The pending flags are guarded by
 * the class-wide LOCK, so each kind of prompt is raised at most once until a subclass clears its
 * flag. scheduleAbort calls shutdown later through Android.handler.
 */
package alterel.vpn.service;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.AbstractRunnable;

import alterel.app.AlteRelApplication;
import alterel.challenge.ChallengeInputActivity;
import alterel.fortitoken.InputTokenActivity;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.status.VpnNotificationStyles;

/**
 * Base class for tunnel session.<br>
 * Implement specific protocol to deal with your server.
 *
 * @see VpnThreadFactory
 */
public abstract class VpnRunnable extends AbstractRunnable
{
  /**
   * The lock is static, so one monitor guards the pending flags and subclass state of every
   * session.
   */
  protected static final Object LOCK = new Object();

  public final VpnConnection connection;

  /**
   * Each flag is set under LOCK by a request method and cleared by the subclass when the matching
   * input is submitted. While a flag is set, a repeated request for the same prompt is refused.
   */
  protected boolean challengePending;
  protected boolean certificatePending;
  protected boolean tokenInputPending;


  protected VpnRunnable(VpnConnection connection)
  {
    this.connection = connection;
  }

  public final boolean isRunning()
  {
    return !AlteRelApplication.isTerminating() && !isStopped();
  }

  protected abstract boolean isStopped();

  protected abstract boolean shutdown();

  /**
   * The text goes to connection.reportError first. The same message id then goes to onError, which
   * in VpnThread sets the error state and schedules an abort. This method always returns null.
   */
  public final byte[] onBadCredentials()
  {
    String s = Android.resources.getString(R.string.notification_bad_user_or_password_msg);
    synchronized (LOCK)
    {
      connection.reportError(s, true);
    }
    onError(R.string.notification_bad_user_or_password_msg);
    return null;
  }

  public final byte[] onLicenseFailed()
  {
    return onError(R.string.notification_license_failed_msg);
  }

  protected abstract byte[] onError(int errorMessageId);

  /**
   * Returns false when the session is stopped or a token prompt is already pending. The check and
   * the set share one locked section, so two concurrent callers launch only one prompt. The
   * notification and the activity launch happen outside the lock.
   */
  protected final boolean requestTokenInput(int titleId)
  {
    if (isStopped())
      return false;
    synchronized (LOCK)
    {
      if (tokenInputPending)
        return false;
      tokenInputPending = true;
    }
    connection.showNotificationWithText(titleId, null, VpnNotificationStyles.WHITE);
    InputTokenActivity.controller.launch();
    return true;
  }

  protected final void scheduleAbort(String reason)
  {
    // The shutdown runs about 1000 ms later on the thread of Android.handler, not on the caller's
    // thread.
    Android.handler.postDelayed(new AbortAllWorkRun(this, reason), 1000);
  }

  /**
   * Works the same way as requestTokenInput. The challenge text s is shown in the notification and
   * handed to ChallengeInputActivity before the activity launches.
   */
  protected final boolean requestChallengeInput(String s)
  {
      if (isStopped())
        return false;
      synchronized (LOCK)
      {
        if (challengePending)
          return false;
        challengePending = true;
      }
      connection.showNotificationWithText(R.string.notification_challenge_input_needed_title,
                                          s,
                                          VpnNotificationStyles.WHITE);
      ChallengeInputActivity.setMessage(s);
      ChallengeInputActivity.controller.launch();
      return true;
  }

  @Override
  public String toString()
  {
    return super.toString();
  }

  /**
   * Delayed task that shuts down its owning session.
   */
  static class AbortAllWorkRun extends AbstractRunnable
  {
    /**
     * Only the owner is kept; run calls its shutdown.
     */
    private final VpnRunnable owner;

    public AbortAllWorkRun(VpnRunnable owner, String s)
    {
      this.owner = owner;
    }

    @Override
    public void run()
    {
      owner.shutdown();
    }
  }
}

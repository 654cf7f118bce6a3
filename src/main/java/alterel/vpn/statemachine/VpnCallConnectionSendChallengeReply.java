/*
 * Asynchronous action that forwards the user's challenge reply string to the connection's worker
 * thread.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;
import alterel.vpn.service.VpnThread;

import java.io.IOException;

/**
 * An asynchronous call to a VpnConnection function.
 */
public final class VpnCallConnectionSendChallengeReply extends VpnServiceConnectionAsyncAction {

    private final String input;

    public VpnCallConnectionSendChallengeReply(final VpnConnection connection, final String input) {
        super(connection);
        this.input = input;
    }

    /**
     * Returns true only when a thread exists and submitChallenge succeeds. With no thread nothing
     * is sent and the result is false. An IOException is passed to the thread's onError with the
     * challenge-reply message and is not rethrown.
     */
    private boolean sendChallengeReply(final String input) {
        boolean submitted = false;
        final VpnThread thread = connection.getThread();
        if (thread != null) {
            try {
                submitted = thread.submitChallenge(input);
            } catch (final IOException e) {
                thread.onError(R.string.notification_could_not_send_challenge_reply_msg);
            }
        }
        return submitted;
    }

    @Override
    public final void action() {
        // The returned flag is dropped; failures show up only through the thread's onError.
        sendChallengeReply(input);
    }
}

/*
 * Asynchronous action that forwards a token string to the connection's worker thread.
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
public final class VpnCallConnectionSendToken extends VpnServiceConnectionAsyncAction {

    private final String token;

    public VpnCallConnectionSendToken(final VpnConnection connection, final String token) {
        super(connection);
        this.token = token;
    }

    /**
     * True only if a thread exists and submitToken succeeds; with no thread nothing is sent. An
     * IOException is passed to the thread's onError with the could-not-send-token message and is
     * not rethrown.
     */
    private boolean sendToken(final String token) {
        boolean submitted = false;
        final VpnThread thread = connection.getThread();
        if (thread != null) {
            try {
                submitted = thread.submitToken(token);
            } catch (final IOException e) {
                thread.onError(R.string.notification_could_not_send_token_msg);
            }
        }
        return submitted;
    }

    @Override
    public final void action() {
        // The result is ignored; errors surface only through onError.
        sendToken(token);
    }
}

/*
 * Asynchronous action that answers the worker thread's certificate prompt based on the chosen
 * VpnInputStatuses value.
 */
package alterel.vpn.statemachine;

import com.fortinet.alterel_vpn.R;

import alterel.vpn.connection.VpnConnection;
import alterel.vpn.service.VpnInputStatuses;
import alterel.vpn.service.VpnServiceConnectionAsyncAction;
import alterel.vpn.service.VpnThread;

import java.io.IOException;

/**
 * An asynchronous call to a VpnConnection function.
 */
public final class VpnCallConnectionSendInputStatus extends VpnServiceConnectionAsyncAction {

    private final VpnInputStatuses status;

    public VpnCallConnectionSendInputStatus(final VpnConnection connection,
                                            final VpnInputStatuses status) {
        super(connection);
        this.status = status;
    }

    /**
     * False when there is no thread or submitCertificate does not succeed. An IOException goes to
     * the thread's onError with the could-not-ask-for-status message. The catch only runs when
     * thread is non-null, because the submit sits inside the null check.
     */
    private boolean sendInputStatus() {
        boolean submitted = false;
        final VpnThread thread = connection.getThread();
        try {
            if (thread != null) {
                final String input;
                // Only ACCEPT_SERVER_CERTIFICATE sends "1"; every other status falls to the
                // default and sends "0".
                switch (status) {
                    case ACCEPT_SERVER_CERTIFICATE:
                        input = "1";
                        break;
                    default:
                        input = "0";
                        break;
                }
                submitted = thread.submitCertificate(input);
            }
        } catch (final IOException e) {
            thread.onError(R.string.notification_could_not_ask_for_status_msg);
        }
        return submitted;
    }

    @Override
    public final void action() {
        // The submitted flag is discarded.
        sendInputStatus();
    }
}

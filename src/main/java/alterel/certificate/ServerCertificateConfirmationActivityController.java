/*
 * Binds the restartable activity controller base to ServerCertificateConfirmationActivity by
 * passing its class.
 */
package alterel.certificate;

import f0.android.AbstractRestartableActivityController;

public final class ServerCertificateConfirmationActivityController extends
        AbstractRestartableActivityController {
    public ServerCertificateConfirmationActivityController() {
        super(ServerCertificateConfirmationActivity.class);
    }
}

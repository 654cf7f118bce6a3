/*
 * Activity that binds its single shared controller to each new instance and shows the confirmation
 * dialog only when there is no saved state, so a recreated activity does not build a second one.
 */
package alterel.certificate;

import android.os.Bundle;

import f0.android.AbstractActivity;

/**
 * Asks whether to accept the gateway's server certificate.
 */
public final class ServerCertificateConfirmationActivity extends AbstractActivity {
    public static final ServerCertificateConfirmationActivityController controller = new ServerCertificateConfirmationActivityController();

    public ServerCertificateConfirmationActivity() {
        super(controller);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds this instance to the static controller before any dialog is shown through it.
        controller.setActivity(this);
        if (savedInstanceState == null) {
            controller.showDialog(new DialogServerCertificateConfirmationBuilder());
        }
    }
}

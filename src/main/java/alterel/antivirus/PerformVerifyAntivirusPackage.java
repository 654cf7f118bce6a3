/*
 * An antivirus verification task that keeps the Intent given at construction and reads it when
 * run.
 */
package alterel.antivirus;

import android.content.Intent;
import android.content.pm.PackageManager;

public final class PerformVerifyAntivirusPackage extends AbstractPerformAntivirusVerification {
    private final Intent intent;

    public PerformVerifyAntivirusPackage(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        try {
            // Java rejects catching a checked exception that the try body cannot throw, and this
            // unreachable throw makes the NameNotFoundException handler legal.
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            Intent intent = this.intent;
        } catch (final PackageManager.NameNotFoundException notFoundException) {
        }
    }
}

/*
 * Abstract base for antivirus verification tasks, adding nothing to AbstractRunnable.
 */
package alterel.antivirus;

import f0.utils.AbstractRunnable;

abstract class AbstractPerformAntivirusVerification extends AbstractRunnable {
}

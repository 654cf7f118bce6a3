package f0.android;

import android.app.FragmentTransaction;

/**
 * One fragment transaction, run by AbstractActivity.runFragmentTransaction.
 */
public abstract class AbstractFragmentTransactionRunnable {
    /** Fills the transaction; true commits it. */
    protected abstract boolean apply(FragmentTransaction transaction);

    /** Called after a successful commit. */
    protected void finish() {
    }
}

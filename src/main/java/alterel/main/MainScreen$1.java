package alterel.main;

import android.app.Fragment;
import android.app.FragmentTransaction;

import f0.android.AbstractFragmentTransactionRunnable;

import alterel.main.main.MainActivity;

/**
 * Removes the fragment tagged for fromFragment and puts a newly built toFragment in container id
 * under its tag. Either side may be null.
 */
final class MainScreen$1 extends AbstractFragmentTransactionRunnable {
    MainScreen$1(MainFragments fromFragment, MainFragments toFragment, MainActivity activity, int id) {
        this.fromFragment = fromFragment;
        this.toFragment = toFragment;
        this.activity2 = activity;
        this.id = id;
    }

    @Override
    protected final boolean apply(FragmentTransaction fragmenttransaction) {
        Fragment fragment = MainScreen.findFragment(fromFragment);
        // A null target builds nothing, so the container is left empty after the removal.
        Fragment fragment1 = toFragment != null ? toFragment.builder.build() : null;
        if (fragment != null)
        {
            fragmenttransaction.remove(fragment);
        }
        if (fragment1 != null)
        {
            fragmenttransaction.replace(id, fragment1, toFragment.tag);
        }
        return true;
    }

    @Override
    protected final void finish() {
        // If this runs during a flush's first pass, flushUpdates makes one more pass.
        MainScreen.retryPending = true;
    }

    private final MainFragments toFragment;
    private final int id;
    private final MainFragments fromFragment;
    private final MainActivity activity2;
}

/*
 * Keeps the main window's fragment panes in step with what callers ask for. Callers record a
 * pending fragment per pane and mark that pane dirty. A flush then compares each dirty pane's
 * pending fragment with the shown one and swaps fragments by tag in the main activity; it runs
 * either directly or through the shared updater, posted once. A tablet has left and right panes, a
 * phone has a single pane. Flush work runs under LOCK; a pane whose swap fails stays dirty, and a
 * flush that sees retryPending makes one extra pass.
 */
package alterel.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragmentTransactionRunnable;
import f0.android.Android;
import f0.utils.AbstractRunnable;

import alterel.certificate.ServerCertificateConfirmationActivity;
import alterel.challenge.ChallengeInputActivity;
import alterel.fortitoken.InputTokenActivity;
import alterel.main.main.MainActivity;
import alterel.settings.AbstractSettingsFragment;

public final class MainScreen {
    // set when a fragment swap could not be applied, so flushUpdates tries once more
    static boolean retryPending;
    
    /**
     * Requested fragment per pane, where null means the pane should end up empty; written by the
     * set and clear methods and read at flush time.
     */
    private static MainFragments pendingLeftFragment;
    private static MainFragments pendingRightFragment;
    private static MainFragments pendingPhoneFragment;
    /**
     * Fragment last placed in each pane by a successful swap; null after a reset, which makes the
     * next flush rebuild that pane.
     */
    private static MainFragments shownLeftFragment;
    private static MainFragments shownRightFragment;
    private static MainFragments shownPhoneFragment;
    
    /**
     * True while a posted updater run is waiting, so scheduleReset posts at most one run until
     * flushUpdates clears it.
     */
    private static volatile boolean updatePosted;
    /**
     * A flush looks at a pane only while its flag is set; the flag is cleared once the pane
     * matches its pending fragment.
     */
    private static volatile boolean leftDirty;
    private static volatile boolean rightDirty;
    private static volatile boolean phoneDirty;
    
    private static final Object LOCK = new Object();
    public static AbstractSettingsFragment settingsFragment;
    
    /**
     * Linear scan of the enum constants by tag; a null tag, or one that matches nothing, gives
     * null.
     */
    public static MainFragments fromTag(final String tag) {
        if (tag != null) {
            for (final MainFragments main : MainFragments.class.getEnumConstants()) {
                if (tag.equals(main.tag)) {
                    return main;
                }
            }
        }
        return null;
    }
    
    /**
     * Gives null when there is no main activity, no fragment manager or no candidate; otherwise
     * the fragment carrying the candidate's tag, if one exists.
     */
    static Fragment findFragment(final MainFragments candidate) {
        final MainActivity activity = (MainActivity) MainActivity.controller.getActivity();
        final FragmentManager fman = activity == null ? null : activity.fragmentManager;
        return fman == null
            ? null
            : candidate != null
                ? fman.findFragmentByTag(candidate.tag)
                : null;
    }
    
    /**
     * With no main activity it returns false without touching the screen, so the pane stays dirty.
     * Otherwise the transaction removes the old fragment found by tag and, when a target is given,
     * puts a newly built one in the container under its tag; a null target only empties the pane.
     * The result is what runFragmentTransaction returns.
     */
    private static boolean swapFragments(final int containerId, final MainFragments fromFragment, final MainFragments toFragment) {
        final MainActivity activity = (MainActivity) MainActivity.controller.getActivity();
        if (activity == null) {
            retryPending = true;
            return false;
        }
        return activity.runFragmentTransaction(new AbstractFragmentTransactionRunnable() {
            @Override
            protected final boolean apply(FragmentTransaction transaction) {
                Fragment oldFragment = MainScreen.findFragment(fromFragment);
                Fragment newFragment = toFragment != null ? toFragment.builder.build() : null;
                if (oldFragment != null)
                {
                    transaction.remove(oldFragment);
                }
                if (newFragment != null)
                {
                    transaction.replace(containerId, newFragment, toFragment.tag);
                }
                return true;
            }

            // Sets retryPending, so a flush that reaches the check after this point makes a second
            // pass.
            @Override
            protected final void finish() {
                MainScreen.retryPending = true;
            }
        });
    }
    
    /**
     * updatePosted is cleared first so a later scheduleReset can post again. Only one retry pass
     * is made; panes that still fail stay dirty for the next flush.
     */
    static void flushUpdates() {
        synchronized (LOCK) {
            updatePosted = false;
            applyPendingFragments();
            if (retryPending) {
                applyPendingFragments();
            }
        }
    }
    
    /**
     * Only records the request: the pane empties on the next flush, and the same holds for
     * clearPanes and the set methods.
     */
    public static void clearPhoneFragment() {
        phoneDirty = true;
        pendingPhoneFragment = null;
    }
    
    public static void clearPanes() {
        leftDirty = true;
        pendingLeftFragment = null;
        rightDirty = true;
        pendingRightFragment = null;
    }
    
    /**
     * For each dirty pane, if the shown fragment already equals the pending one it is only
     * refreshed; otherwise it is swapped and, on success, recorded and refreshed. Example:
     * shownLeft A, pendingLeft B; the swap removes A's fragment and adds a new B, then shownLeft
     * becomes B and leftDirty false. If the swap returns false nothing is recorded and the pane is
     * tried again.
     */
    private static void applyPendingFragments() {
        // Reset here so only a swap failure in this pass triggers the retry in flushUpdates.
        retryPending = false;
        if (Android.isTablet) {
            if (leftDirty) {
                if (shownLeftFragment == pendingLeftFragment) {
                    notifyFragmentShown(shownLeftFragment);
                    leftDirty = false;
                } else {
                    if (swapFragments(R.id.alterel_left, shownLeftFragment, pendingLeftFragment)) {
                        leftDirty = false;
                        notifyFragmentShown(shownLeftFragment = pendingLeftFragment);
                        
                    }
                }
            }
            if (rightDirty) {
                if (shownRightFragment == pendingRightFragment) {
                    notifyFragmentShown(shownRightFragment);
                    rightDirty = false;
                } else {
                    if (swapFragments(R.id.alterel_right, shownRightFragment, pendingRightFragment)) {
                        rightDirty = false;
                        notifyFragmentShown(shownRightFragment = pendingRightFragment);
                        
                    }
                }
            }
        } else {
            if (phoneDirty) {
                if (shownPhoneFragment == pendingPhoneFragment) {
                    notifyFragmentShown(shownPhoneFragment);
                    phoneDirty = false;
                } else {
                    if (swapFragments(R.id.alterel_phone, shownPhoneFragment, pendingPhoneFragment)) {
                        phoneDirty = false;
                        notifyFragmentShown(shownPhoneFragment = pendingPhoneFragment);
                        
                    }
                }
            }
        }
    }
    
    /**
     * Forgetting the shown fragments makes every pane of the current layout rebuild even when its
     * pending fragment is unchanged. The flush runs on the calling thread; taking LOCK again
     * inside flushUpdates works because Java monitors are reentrant.
     */
    public static void resetAndFlush() {
        synchronized (LOCK) {
            if (Android.isTablet) {
                shownLeftFragment = null;
                leftDirty = true;
                shownRightFragment = null;
                rightDirty = true;
            } else {
                shownPhoneFragment = null;
                phoneDirty = true;
            }
            updatePosted = true;
            flushUpdates();
        }
    }
    
    /**
     * Same reset as resetAndFlush, but the flush is deferred: the updater is posted only if no run
     * is already waiting, so many calls before it runs lead to one flush.
     */
    public static void scheduleReset() {
        synchronized (LOCK) {
            if (Android.isTablet) {
                leftDirty = true;
                shownLeftFragment = null;
                rightDirty = true;
                shownRightFragment = null;
            } else {
                phoneDirty = true;
                shownPhoneFragment = null;
            }
            if (!updatePosted) {
                updatePosted = true;
                Android.application.post(updater);
            }
        }
    }
    
    public static void stopActivityControllers() {
        InputTokenActivity.controller.clear();
        ServerCertificateConfirmationActivity.controller.clear();
        ChallengeInputActivity.controller.clear();
    }
    
    /**
     * Only a settings fragment is revalidated and refreshed; any other fragment, or none, is left
     * alone.
     */
    private static void notifyFragmentShown(final MainFragments mainFragment) {
        final Fragment frag = findFragment(mainFragment);
        if (frag instanceof AbstractSettingsFragment) {
            ((AbstractSettingsFragment) frag).validateAllAndRefresh();
        }
    }
    
    /**
     * Single instance posted by scheduleReset; its run only calls flushUpdates.
     */
    private static final MainScreenUpdater updater = new MainScreenUpdater();
    
    private static final class MainScreenUpdater extends AbstractRunnable {

        @Override
        public final void run() {
            MainScreen.flushUpdates();
        }

        MainScreenUpdater() {
        }
    }
    
    public static void setPhoneFragment(final MainFragments fragment) {
        phoneDirty = true;
        pendingPhoneFragment = fragment;
    }
    
    public static void setLeftFragment(final MainFragments fragment) {
        leftDirty = true;
        pendingLeftFragment = fragment;
    }
    
    public static void setRightFragment(final MainFragments fragment) {
        rightDirty = true;
        pendingRightFragment = fragment;
    }
}

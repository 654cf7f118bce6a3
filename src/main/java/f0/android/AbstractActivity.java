/*
 * An activity base that reports its lifecycle to the one controller given at construction.
 * onCreate attaches the instance, onResume marks it resumed and lets the controller show queued
 * dialogs and start a queued result request, and onDestroy detaches it. ActivityController reads
 * the resumed flag to decide whether work can reach this instance now or must wait. Fragment
 * transactions go through runFragmentTransaction, which refuses to run while the activity is
 * ending or its state is saved.
 */
package f0.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity attached to its controller from onCreate to onDestroy.
 */
public abstract class AbstractActivity<C extends ActivityController> extends AppCompatActivity {
    private final C activityController;
    /** The activity's fragment manager; null once it is destroyed. */
    public FragmentManager fragmentManager;
    /**
     * Package-private so ActivityController can read it; dialogs and startForResult wait while it
     * is false.
     */
    boolean resumed;

    protected AbstractActivity(C controller) {
        this.activityController = controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        activityController.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the controller is told, because showDialogs and startForResult return early
        // while resumed is false.
        resumed = true;
        activityController.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        // Cleared first, so controller work that arrives from here on is kept until the next
        // onResume.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The controller clears its reference only if it still points at this instance, so a newer
        // instance already attached stays.
        activityController.onActivityDestroyed(this);
        fragmentManager = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the controller start a launch it held back, through onReady and startPending.
        activityController.onActivityResult();
    }

    /** True once the activity is finishing or destroyed. */
    public boolean isTerminated() {
        return isFinishing() || isDestroyed();
    }

    public void showDialog(AbstractDialogBuilder builder) {
        activityController.showDialog(builder);
    }

    public void openDialog(AbstractDialogBuilder builder) {
        showDialog(builder);
    }

    public void hideKeyboard() {
        // With no focused view, the decor view supplies the window token, which belongs to the
        // same window.
        final View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Keeps the content out of the display cutout (the system's default mode). */
    public void handleCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
    }

    /** False when the activity is gone or its state is saved, or when the runnable declines. */
    public boolean runFragmentTransaction(AbstractFragmentTransactionRunnable runnable) {
        // fragmentManager is null after onDestroy, and isStateSaved is true after
        // onSaveInstanceState.
        if (isTerminated() || fragmentManager == null || fragmentManager.isStateSaved()) {
            return false;
        }
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!runnable.apply(transaction)) {
            return false;
        }
        // The state check above has already passed; commit only schedules the transaction, so
        // finish runs before it is executed.
        transaction.commitAllowingStateLoss();
        runnable.finish();
        return true;
    }
}

package f0.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Looper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one activity class's live instance and what must reach it: dialogs shown once it is
 * resumed, a launch kept until shouldStartActivity() allows it, a request for a result. State is
 * kept on the UI thread; calls from other threads are posted there.
 */
public class ActivityController {
    private final Class<? extends Activity> activityClass;
    private volatile AbstractActivity activity;
    /** Builders not yet closed, with the fragment showing each (null until shown). */
    private final Map<AbstractDialogBuilder, AbstractDialogFragment> dialogs = new LinkedHashMap<>();
    private boolean launchPending;
    private Intent resultIntent;
    private int resultRequestCode, resultErrorResId;
    private int requestId;

    protected ActivityController(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    private static void ui(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Android.handler.post(runnable);
        }
    }

    /** The attached activity, or null. */
    public AbstractActivity getActivity() {
        return activity;
    }

    public void setActivity(AbstractActivity activity) {
        this.activity = activity;
        launchPending = false;
    }

    public boolean isRunning() {
        final AbstractActivity a = activity;
        return a != null && !a.isTerminated();
    }

    public FragmentManager getFragmentManager() {
        final AbstractActivity a = activity;
        return a == null ? null : a.getFragmentManager();
    }

    /** Starts the activity, or keeps the launch pending while shouldStartActivity() is false. */
    public void launch() {
        ui(() -> {
            launchPending = true;
            startPending();
        });
    }

    private void startPending() {
        if (launchPending && shouldStartActivity()) {
            launchPending = false;
            bringToFront();
        }
    }

    /** Starts the activity, or moves the running one to the front. */
    public void bringToFront() {
        Android.context.startActivity(new Intent(Android.context, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Makes the activity visible, so that the dialogs shown to it appear. */
    public void resume() {
        ui(() -> {
            final AbstractActivity a = activity;
            if (a == null || !a.resumed) {
                launch();
            }
        });
    }

    /** Shows the builder's dialog now or when the activity is next resumed; once per builder. */
    public void showDialog(AbstractDialogBuilder builder) {
        ui(() -> {
            if (!dialogs.containsKey(builder)) {
                dialogs.put(builder, null);
            }
            showDialogs();
        });
    }

    private void showDialogs() {
        final AbstractActivity a = activity;
        if (a == null || !a.resumed) {
            return;
        }
        for (Map.Entry<AbstractDialogBuilder, AbstractDialogFragment> entry : dialogs.entrySet()) {
            if (entry.getValue() == null || entry.getValue().host != a) {
                final AbstractDialogFragment fragment = new AbstractDialogFragment();
                fragment.attach(this, entry.getKey(), a);
                entry.setValue(fragment);
                fragment.show(a.getFragmentManager(), null);
            }
        }
    }

    /** The fragment's builder is done: it is not shown again. */
    void onDialogClosed(AbstractDialogBuilder builder, AbstractDialogFragment fragment) {
        ui(() -> {
            if (dialogs.get(builder) == fragment) {
                dialogs.remove(builder);
            }
        });
    }

    public void dismissDialogs() {
        ui(() -> {
            for (Iterator<AbstractDialogFragment> it = dialogs.values().iterator(); it.hasNext(); ) {
                final AbstractDialogFragment fragment = it.next();
                it.remove();
                if (fragment != null) {
                    fragment.close();
                }
            }
        });
    }

    /** Drops all pending work and finishes the activity. */
    public void clear() {
        ui(() -> {
            dismissDialogs();
            launchPending = false;
            resultIntent = null;
            final AbstractActivity a = activity;
            if (a != null && !a.isTerminated()) {
                a.finish();
            }
        });
    }

    /** Drops a pending launch; the activity stays. */
    public void stop() {
        ui(() -> launchPending = false);
    }

    /** Starts the intent from the activity once it is resumed; errorResId is shown if it cannot start. */
    public void startForResult(Intent intent, int requestCode, int errorResId) {
        ui(() -> {
            resultIntent = intent;
            resultRequestCode = requestCode;
            resultErrorResId = errorResId;
            startForResult();
        });
    }

    private void startForResult() {
        final AbstractActivity a = activity;
        if (resultIntent != null && a != null && a.resumed) {
            final Intent intent = resultIntent;
            resultIntent = null;
            try {
                a.startActivityForResult(intent, resultRequestCode);
            } catch (ActivityNotFoundException e) {
                Android.showMessage(resultErrorResId);
            }
        }
    }

    void onActivityResumed(AbstractActivity a) {
        activity = a;
        showDialogs();
        startForResult();
    }

    void onActivityDestroyed(AbstractActivity a) {
        if (activity == a) {
            activity = null;
        }
    }

    /** A result came back to the activity. */
    void onActivityResult() {
        onReady();
    }

    protected int nextRequestId() {
        return ++requestId;
    }

    /** Called when a result has come back; starts a launch still pending. */
    protected void onReady() {
        startPending();
    }

    /** Re-renders the attached activity. */
    protected void refreshView() {
        ui(() -> {
            final AbstractActivity a = activity;
            if (a != null) {
                a.invalidateOptionsMenu();
                a.getWindow().getDecorView().invalidate();
            }
        });
    }

    /** Gate of launch(). */
    protected boolean shouldStartActivity() {
        return true;
    }
}

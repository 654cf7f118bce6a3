/*
 * Drives the startup sequence as a state machine over the volatile flags at the end of the class.
 * The first call to advanceStartup runs one-time setup: it creates a LaunchState, sets several
 * flags from current conditions and starts a ConfigFetchTask. Each call then checks the flags in a
 * fixed order and either shows the screen for the first pending step through showScreen and
 * StartActivity.CONTROLLER, or marks that step done and calls itself again to move on. The screens
 * and the fetch task are given this instance.
 */
package unnamed;

import android.os.BaseBundle;

import f0.android.AbstractActivity;
import f0.android.AbstractApplication;
import f0.android.ActivityController;
import f0.android.AppGlobals;

import alterel.app.AlteRelApplication;
import alterel.endpoint.Endpoint;
import alterel.endpoint.EndpointPrefs;
import alterel.main.bringtofront.BringToFrontMainActivity;
import alterel.start.StartActivity;
import alterel.start.bringtofront.BringToFrontStartActivity;

public final class StartupFlow {
    /**
     * Guards the one-time setup block; it is set at the start of that block, so the recursive
     * calls made later skip the block.
     */
    public volatile boolean mStarted;
    public LaunchState mLaunchState;
    public WelcomeScreen mWelcomeScreen;
    public FirstRunScreen mFirstRunScreen;
    public OverlayScreen mOverlayScreen;
    public PrivacyScreen mPrivacyScreen;
    public PermissionScreen mPermissionScreen;
    public DelayedAction mBatteryScreen;
    public ProgressDialog mProgressDialog;
    /**
     * Shows the step through the start activity controller; when newTask is true the start
     * activity is also brought up on a new task. Callers pass true only when they have just
     * created the screen object, while the welcome and battery screens always pass false.
     */
    public static void showScreen(boolean newTask, StartupStep screen) {
        StartActivity.CONTROLLER.showStep(screen);
        if (newTask) {
            AppGlobals.application.startActivityOnNewTask(BringToFrontStartActivity.class);
        }
    }
    // Moves on to the next pending startup step; called again whenever a step completes.
    public final void advanceStartup() {
        if (!mStarted) {
            mStarted = true;
            LaunchState launch = new LaunchState(true);
            mLaunchState = launch;
            // An unconfigured LaunchState sets firstTimeRun and calls
            // EndpointPrefs.setUnlicensedDateIfUnset.
            if (!launch.configured) {
                AlteRelApplication.firstTimeRun = true;
                EndpointPrefs.setUnlicensedDateIfUnset();
            }
            // alterelChecked and dataLoaded are always set here; initialized is set only when
            // firstTimeRun is false, and mdmEnabled only when AppComponents reports MDM enabled.
            // The branches below for flags set here are skipped on later calls.
            alterelChecked = true;
            // alterelMissing is set when the package name matches neither listed name; while it
            // stays false, the welcome branch below is taken.
            if (!AppGlobals.isPackageName("com.fortinet.alterel") && !AppGlobals.isPackageName("com.fortinet.alterel_fa")) {
                alterelMissing = true;
            }
            if (!AlteRelApplication.firstTimeRun) {
                initialized = true;
            }
            if (AppComponents.isMdmEnabled()) {
                mdmEnabled = true;
            }
            dataLoaded = true;
            // Clearing mustHide for an unconfigured launch means the overlay step below is shown,
            // unless mdmEnabled was set.
            if (!mLaunchState.configured) {
                AbstractApplication.mustHide = false;
            }
            // fetchStarted keeps a second ConfigFetchTask from starting; the same guard appears
            // again near the end of the method.
            if (!fetchStarted) {
                fetchStarted = true;
                new ConfigFetchTask(mLaunchState, this).execute(new Void[0]);
            }
        }
        if (!alterelMissing) {
            if (!AppGlobals.isPackageName("com.fortinet.alterel") && !AppGlobals.isPackageName("com.fortinet.alterel_fa")) {
                alterelChecked = true;
                advanceStartup();
                return;
            }
            // The welcome screen is created and shown once. Later calls return here without
            // showing it again until alterelMissing is set.
            if (mWelcomeScreen == null) {
                mWelcomeScreen = new WelcomeScreen(this);
                showScreen(false, mWelcomeScreen);
            }
            return;
        }
        // On a first run the first-run screen is shown; otherwise the step is marked done and the
        // flow moves on.
        if (!initialized) {
            if (!AlteRelApplication.firstTimeRun) {
                initialized = true;
                advanceStartup();
                return;
            }
            boolean isNew = mFirstRunScreen == null;
            if (isNew) {
                mFirstRunScreen = new FirstRunScreen(this);
            }
            showScreen(isNew, mFirstRunScreen);
            return;
        }
        if (!alterelChecked) {
            alterelChecked = true;
            advanceStartup();
            return;
        }
        // The privacy step stays pending until the stored privacy.policy.done preference equals
        // "y"; a missing key reads as "n".
        if (!"y".equals(AppGlobals.preferences.getString("privacy.policy.done", "n"))) {
            boolean isNew = mPrivacyScreen == null;
            if (isNew) {
                mPrivacyScreen = new PrivacyScreen();
            }
            showScreen(isNew, mPrivacyScreen);
            return;
        }
        if (!dataLoaded) {
            boolean isNew = mPermissionScreen == null;
            if (isNew) {
                mPermissionScreen = new PermissionScreen(this);
            }
            showScreen(isNew, mPermissionScreen);
            return;
        }
        // With mustHide set, the overlay step is skipped; otherwise the overlay screen is shown
        // each time this point is reached until mdmEnabled is set.
        if (!mdmEnabled) {
            if (AbstractApplication.mustHide) {
                mdmEnabled = true;
                advanceStartup();
                return;
            }
            boolean isNew = mOverlayScreen == null;
            if (isNew) {
                mOverlayScreen = new OverlayScreen(this);
            }
            showScreen(isNew, mOverlayScreen);
            return;
        }
        // StartupCheck runs at most once, because activityCheckStarted is set after the first
        // attempt. If check() returns false, later calls return here without checking again.
        // activityChecked is set before the recursive call, so that call takes the else branch.
        // With no start activity, the method ends without reaching later steps.
        if (!activityChecked) {
            StartActivity activity = (StartActivity) StartActivity.CONTROLLER.getActivity();
            if (activity != null) {
                if (!activityCheckStarted && new StartupCheck(this, activity, 10).check()) {
                    activityChecked = true;
                    advanceStartup();
                }
                activityCheckStarted = true;
                return;
            }
        } else {
            // The battery screen is shown while the package is not exempt from battery
            // optimizations; its DelayedAction is created once and reused.
            if (!batteryChecked) {
                if (mBatteryScreen == null) {
                    mBatteryScreen = new DelayedAction(22);
                }
                if (!AppGlobals.powerManager.isIgnoringBatteryOptimizations(AppGlobals.application.getPackageName())) {
                    showScreen(false, mBatteryScreen);
                    return;
                }
                batteryChecked = true;
                advanceStartup();
                return;
            }
            if (launchReady) {
                // A failed launch dismisses the progress dialog, clears the controller, shows an
                // error message, finishes the start activity and quits the application.
                if (!launchSucceeded) {
                    ProgressDialog dialog = mProgressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        mProgressDialog = null;
                    }
                    ActivityController controller = StartActivity.CONTROLLER;
                    controller.clear();
                    AppGlobals.showMessage(Strings.splash_tarball_error_message);
                    AbstractActivity activity = (StartActivity) controller.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    AlteRelApplication.quit();
                    return;
                }
                // An invalid_ems_certificate_warning entry in the restrictions bundle overrides
                // the stored invalid-certificate action; a parsed result of -1 leaves the setting
                // unchanged.
                BaseBundle bundle = Restrictions.get();
                if (bundle != null && bundle.containsKey("invalid_ems_certificate_warning")) {
                    int certAction = Endpoint.stringToInvalidCertAction(bundle.getString("invalid_ems_certificate_warning"));
                    if (certAction != -1) {
                        Endpoint.setInvalidCertActionSetting(certAction);
                    }
                }
                // On success the launch hooks run, the dialog is dismissed, the controller is
                // cleared and released, and the main activity starts on a new task.
                LaunchHooks.run();
                ProgressDialog dialog = mProgressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    mProgressDialog = null;
                }
                StartActivityController controller = StartActivity.CONTROLLER;
                controller.clear();
                AlteRelApplication.startActivityControllerExtra = null;
                controller.release();
                AppGlobals.application.startActivityOnNewTask(BringToFrontMainActivity.class);
                return;
            }
            // While launchReady is false, a fetch starts if none has yet, and a please-wait
            // progress dialog is shown on the start activity; a non-null mProgressDialog keeps a
            // second dialog from being built.
            if (!fetchStarted) {
                fetchStarted = true;
                new ConfigFetchTask(mLaunchState, this).execute(new Void[0]);
            }
            ActivityController controller = StartActivity.CONTROLLER;
            StartActivity activity = (StartActivity) controller.getActivity();
            if (activity != null) {
                ProgressDialog dialog = mProgressDialog;
                if (dialog == null) {
                    if (dialog != null) {
                        dialog.dismiss();
                        mProgressDialog = null;
                    }
                    controller.clear();
                    String title = AppGlobals.appName;
                    String message = AppGlobals.resources.getString(Strings.notification_please_wait_message);
                    ProgressDialog.Builder builder = new ProgressDialog.Builder(activity);
                    builder.title = title;
                    builder.setMessage(message);
                    builder.setIndeterminate();
                    mProgressDialog = builder.show();
                }
            }
        }
    }
    /**
     * Step flags, checked by advanceStartup in the order alterelMissing, initialized,
     * alterelChecked, dataLoaded, mdmEnabled, activityChecked, batteryChecked, launchReady, then
     * launchSucceeded.
     */
    public volatile boolean initialized;
    public volatile boolean alterelMissing;
    public volatile boolean alterelChecked;
    public volatile boolean mdmEnabled;
    public volatile boolean fetchStarted;
    public volatile boolean launchReady;
    public volatile boolean dataLoaded;
    public volatile boolean activityChecked;
    public volatile boolean activityCheckStarted;
    public volatile boolean serviceChecked;
    public volatile boolean batteryChecked;
    public volatile boolean launchSucceeded;
}

/*
 * Drives the start-up sequence as ordered steps, each tracked by a boolean flag. advance() finds
 * the first unfinished step (other client installed, unsupported OS, web filter steps, network
 * setup, license, background initialization, tarball result) and either settles it inline or shows
 * its dialog. Dialog callbacks set their flag through the on... methods and call advance() again.
 * initialize() presets the flags that need no user input and starts PerformInitialization, which
 * reports through onInitialized. Once every flag is set, it opens the main screen and clears the
 * controller.
 */
package alterel.start;

import android.app.ProgressDialog;
import android.content.Intent;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractApplication;
import f0.android.AbstractDialogBuilder;
import f0.android.Android;
import f0.android.AndroidTarball;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.endpoint.EndpointPrefs;
import alterel.main.main.MainActivity;
import alterel.webfilter.WebFilterStorage;

final class StartActivityControllerExtra {

	/**
	 * Created in verify mode and handed to PerformInitialization; its verifyOnly flag decides
	 * whether the legal flag is read from storage and whether daemons are killed and profiles
	 * upgraded.
	 */
	private final AndroidTarball tarball;

	/**
	 * Builders are created on first show and kept; a non-null field tells showDialog not to resume
	 * again and tells the wait step that a dialog has appeared.
	 */
	private DialogWhenRunningBadAndroidBuilder badAndroidDialog;
	private DialogWhenRunningTwoFortiClientsBuilder twoClientsDialog;
	private DialogLicenseAgreementBuilder licenseDialog;
	private DialogIntroduceWebFilterBuilder introduceWebFilterDialog;
	private DialogSetupWebFilterBuilder setupWebFilterDialog;
	private DialogExplainWebFilterBuilder explainWebFilterDialog;
	private DialogSetupNetworkBuilder setupNetworkDialog;
	private ProgressDialog progressDialog;

	/**
	 * False means the other client package is installed, which blocks the sequence at its first
	 * step.
	 */
	private boolean otherClientMissing;
	private boolean badAndroidChecked;
	private boolean tarballOk;
	private boolean legalAgreed;
	private boolean webFilterChecked;
	private boolean webFilterSetupDone;
	private boolean webFilterExplained;
	private boolean webFilterIntroduced;
	private boolean networkSetupDone;
	private boolean initDone;


	StartActivityControllerExtra () {
		tarball = new AndroidTarball(true);
		if (!tarball.verifyOnly) {
			AlteRelApplication.installingTarball = true;
		}
	}


	/**
	 * A builder shown for the first time also resumes the controller; a reused one is only shown.
	 */
	private static void showDialog (final boolean newDialog, final AbstractDialogBuilder builder) {
		StartActivity.controller.showDialog(builder);
		if (newDialog) {
			StartActivity.controller.resume();
		}
	}

	public static void quitApp () {
		final StartActivity activity = (StartActivity) StartActivity.controller.getActivity();
		if (activity != null) {
			activity.finish();
		}
		AlteRelApplication.quit();
	}

	/**
	 * Also dismisses every dialog the controller shows, so the next step starts from an empty
	 * screen.
	 */
	private void dismissProgress () {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		StartActivity.controller.dismissDialogs();
	}

	/**
	 * A false result never clears a flag already set; initDone is set either way, so advance()
	 * moves past the wait to the tarball check.
	 */
	public final void onInitialized (final boolean tarballExtracted, final boolean networkAvailable) {
		if (networkAvailable) {
			networkSetupDone = true;
		}
		if (tarballExtracted) {
			tarballOk = true;
		}
		initDone = true;
		advance();
	}

	/**
	 * The web filter steps and network setup are always marked done here, so only the client, OS,
	 * license, initialization and tarball steps can hold the sequence.
	 */
	public final void initialize () {

		// The trial clock starts on the first run; later runs keep the date already recorded.
		EndpointPrefs.setUnlicensedDateIfUnset();

		// Only verify mode reads the stored agreement; otherwise legalAgreed stays false and the
		// license dialog is shown.
		if (tarball.verifyOnly) {
			legalAgreed = StartStorage.isLegalAgreed();
		}
		if (!legalAgreed) {
			WebFilterStorage.isDisabled();
		}
		else {
			webFilterIntroduced = true;
		}
		webFilterChecked = true;
		if (AlteRelAndroid.isOsSupported) {
			badAndroidChecked = true;
		}
		if (Android.isPackageInstalled("com.fortinet.alterel")) {
			otherClientMissing = false;
		}
		else {
			otherClientMissing = true;
		}

		networkSetupDone = true;
		webFilterIntroduced = true;
		if (webFilterIntroduced) {
			webFilterSetupDone = true;
			webFilterExplained = true;
		}

		if (initDone) {
			tarballOk = true;
		}

		if (!tarball.verifyOnly || !legalAgreed) {
			AbstractApplication.bootStarted = false;
		}

		if (!initDone) {
			Android.executor.execute(new PerformInitialization(tarball), new Void[0]);
		}
	}

	/**
	 * A branch that settles a flag inline either continues for a fresh pass or re-enters advance()
	 * through an on... method; every other branch returns, leaving the next move to a dialog
	 * callback or onInitialized.
	 */
	public final void advance () {
		while (true) {
			if (!otherClientMissing) {
				if (!Android.isPackageInstalled("com.fortinet.alterel")) {
					// The other client is gone; re-evaluate the next step.
					otherClientMissing = true;
					continue;
				}
				showDialog(twoClientsDialog == null, twoClientsDialog == null ? twoClientsDialog = new DialogWhenRunningTwoFortiClientsBuilder() : twoClientsDialog);
			}
			else if (!badAndroidChecked) {
				if (AlteRelAndroid.isOsSupported) {
					StartActivityControllerExtra.this.onBadAndroidChecked();
				}
				else {
					showDialog(badAndroidDialog == null, badAndroidDialog == null ? badAndroidDialog = new DialogWhenRunningBadAndroidBuilder() : badAndroidDialog);
				}
			}
			else if (!webFilterChecked) {
				webFilterChecked = true;
				continue;
			}
			else if (!webFilterIntroduced) {
				showDialog(introduceWebFilterDialog == null, introduceWebFilterDialog == null ? introduceWebFilterDialog = new DialogIntroduceWebFilterBuilder() : introduceWebFilterDialog);
			}
			else if (!webFilterExplained) {
				showDialog(explainWebFilterDialog == null, explainWebFilterDialog == null ? explainWebFilterDialog = new DialogExplainWebFilterBuilder() : explainWebFilterDialog);
			}
			else if (!webFilterSetupDone) {
				showDialog(setupWebFilterDialog == null, setupWebFilterDialog == null ? setupWebFilterDialog = new DialogSetupWebFilterBuilder() : setupWebFilterDialog);
			}
			else if (!networkSetupDone) {
				if (AbstractApplication.bootStarted) {
					StartActivityControllerExtra.this.onNetworkSetupDone();
				}
				else {
					showDialog(setupNetworkDialog == null, setupNetworkDialog == null ? setupNetworkDialog = new DialogSetupNetworkBuilder() : setupNetworkDialog);
				}
			}
			else if (!legalAgreed) {
				showDialog(licenseDialog == null, licenseDialog == null ? licenseDialog = new DialogLicenseAgreementBuilder() : licenseDialog);
			}
			else if (!initDone) {
				final StartActivity activity = (StartActivity) StartActivity.controller.getActivity();
				if (activity != null) {
					// Show a progress dialog only if a start dialog was shown before.
					boolean wasAnyDialog = licenseDialog != null
							|| introduceWebFilterDialog != null
							|| setupWebFilterDialog != null
							|| explainWebFilterDialog != null
							|| setupNetworkDialog != null;

					// Checking progressDialog keeps repeated advance() calls from stacking
					// progress dialogs.
					if (wasAnyDialog && progressDialog == null) {
						dismissProgress();
						progressDialog = ProgressDialog.show(activity, AlteRelAndroid.appName, Android.resources.getString(R.string.notification_please_wait_message), true);
					}
				}
			}
			else if (!tarballOk) {
				// No flag changes here, so every later advance() stops at this step again after
				// telling the activity and showing the error.
				dismissProgress();
				final StartActivity activity = (StartActivity) StartActivity.controller.getActivity();
				if (activity != null) {
					activity.onTarballFailed();
				}
				Android.showMessage(R.string.splash_tarball_error_message);
			}
			else {
				dismissProgress();
				badAndroidDialog = null;
				twoClientsDialog = null;
				licenseDialog = null;
				introduceWebFilterDialog = null;
				setupWebFilterDialog = null;
				explainWebFilterDialog = null;
				setupNetworkDialog = null;
				progressDialog = null;

				// All steps done, open the main screen.
				final StartActivity activity = (StartActivity) StartActivity.controller.getActivity();
				if (activity != null) {
					final Intent intent = new Intent(Android.context, MainActivity.class);
					activity.startActivity(intent);
				}
				StartActivity.controller.clear();
			}
			return;
		}
	}

	public final void onLegalAgreed () {
		StartStorage.setLegalAgreed();
		legalAgreed = true;
		advance();
	}

	public final void onBadAndroidChecked () {
		badAndroidChecked = true;
		advance();
	}

	public final void onWebFilterIntroduced () {
		webFilterIntroduced = true;
		advance();
	}

	public final void onWebFilterExplained () {
		webFilterExplained = true;
		advance();
	}

	public final void onNetworkSetupDone () {
		networkSetupDone = true;
		advance();
	}

	/**
	 * Disabling the filter also skips the explain step; the choice is stored before advancing.
	 */
	public final void onWebFilterSetup (final boolean disabled) {
		WebFilterStorage.setDisabled(disabled);
		if (disabled) {
			webFilterExplained = true;
		}
		webFilterSetupDone = true;
		advance();
	}

	@Override
	public final String toString () {
		return super.toString();
	}
}

package alterel.endpoint;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import f0.android.AbstractActivity;
import f0.android.AppGlobals;

import alterel.app.AppConfig;

import unnamed.AppComponents;
import unnamed.ConnectionState;
import unnamed.EndpointConfirmationController;
import unnamed.EndpointText;
import unnamed.LayoutRes;
import unnamed.OnboardingAuthDialog;
import unnamed.RegistrationDialog;
import unnamed.SamlLoginEvent;
import unnamed.ScreenNavigator;
import unnamed.SpecialTask;
import unnamed.StringRes;
import unnamed.Task;

public final class EndpointConfirmationActivity extends AbstractActivity<EndpointConfirmationController> {
	public static final EndpointConfirmationController CONTROLLER = new EndpointConfirmationController();
	private int requestCode;
	private String host;
	private String port;
	private String site;
	private String secret;
	private String emsName;
	private int errorCode;
	private String authHost;
	private String authPath;
	private int authType;
	private boolean canRetry;

	private void loadControllerState() {
		requestCode = CONTROLLER.requestCode;
		host = CONTROLLER.host;
		port = CONTROLLER.port;
		site = CONTROLLER.site;
		secret = CONTROLLER.secret;
		emsName = CONTROLLER.emsName;
		canRetry = true;
		errorCode = CONTROLLER.errorCode;
		authHost = CONTROLLER.authHost;
		authPath = CONTROLLER.authPath;
		authType = CONTROLLER.authType;
		canRetry = (errorCode == 2 || errorCode == 5) ? false : true;
	}

	public EndpointConfirmationActivity() {
		super(CONTROLLER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		loadControllerState();
		super.onCreate(savedInstanceState);

		CONTROLLER.attach(requestCode, this);
		setContentView(LayoutRes.activity_empty);

		handleCutout();
	}

	@Override
	public void onNewIntent(Intent intent) {
		loadControllerState();

		super.onNewIntent(intent);

		CONTROLLER.attach(requestCode, this);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppComponents.refresh();

		if (errorCode != 0) {
			AppConfig.keyStorage.put(CONTROLLER.host, null);
		}

		if (secret == null) {
			secret = AppConfig.keyStorage.get(host);
		}

		if (secret == null) {
			secret = AppConfig.keyStorage.get("preferred.secret");
		}

		if (Endpoint.canRegisterSilently(secret, errorCode)) {
			notifyRegister();
			return;
		}

		if (errorCode == 8 || errorCode == 9
			|| errorCode == 10 || errorCode == 11 || errorCode == 12) {
			EndpointPrefs.setErrorCode(errorCode);
			Endpoint.setInvitationCode("");
			Endpoint.setOnPremEmsToken("");
			Endpoint.clearPreferredHost();
			Endpoint.setEnabled(false);
			Endpoint.setLicensed(false);
			return;
		}

		if (errorCode == 14 || errorCode == 15) {
			Endpoint.setOnboardingAuthHost(authHost);
			Endpoint.setOnboardingAuthTypeAndSaml(authType, authPath);

			switch (authType) {
				case 3: {
					if (CONTROLLER.browserLoginStarted || CONTROLLER.embeddedLoginStarted) {
						super.finish();
						break;
					}
					String url = "https://" + authHost + authPath;
					if (AppGlobals.useEmbeddedBrowser()) {
						CONTROLLER.embeddedLoginStarted = true;
						CONTROLLER.post(new SamlLoginEvent(true, url));
					}
					else {
						CONTROLLER.browserLoginStarted = true;
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

						CustomTabsIntent customTabsIntent = builder.build();
						customTabsIntent.intent.setPackage("com.android.chrome");
						try {
							customTabsIntent.launchUrl(this, Uri.parse(url));
						} catch (ActivityNotFoundException e) {
							AppGlobals.showToast(StringRes.ssltunnel_error_saml_no_chrome);
						}
					}
					break;
				}

				case 1: // falls through
				case 2:
					openDialog(new OnboardingAuthDialog(authType, host, port));
					break;
			}

			return;
		}

		String errorMessage;

		if (Endpoint.isCloudEmsEnabled()) {
			if (TextUtils.isEmpty(emsName)) {
				String ems_name = Endpoint.isFortiguardLicensed() ?
						AppGlobals.resources.getString(StringRes.endpoint_fortisase_ems_title) :
						AppGlobals.resources.getString(StringRes.endpoint_cloud_ems_title);
				errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, ems_name);
			}
			else {
				errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, emsName);
			}
		}
		else {
			errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, host);
		}

		if (errorCode == 2) {
			canRetry = false;
			Endpoint.setEnabled(false);
			Endpoint.setLicensed(false);
			Endpoint.showMessage(10005);
		}
		if (errorCode == 5) {
			canRetry = false;
			Endpoint.setEnabled(false);
			Endpoint.setLicensed(false);
			Endpoint.showMessage(10004);
		}

		if (errorCode == 1) {
			canRetry = false;
			Endpoint.setEnabled(false);
			Endpoint.setLicensed(false);
			Endpoint.showMessage(10002);

			ScreenNavigator screen = AppConfig.appInstance;
			pendingTask = screen.currentTask;
			if(pendingTask != ConnectionState.none && ((SpecialTask) this.pendingTask).isRunning()){
				screen.finishTask(this.pendingTask, true);
			}
		}
		openDialog(new RegistrationDialog(requestCode, host, port, errorMessage, canRetry));
	}

	private Task pendingTask;

	private void notifyRegister() {
		Endpoint.registerServer(EndpointText.normalize(host), EndpointText.normalize(port), EndpointText.normalize(secret));
	}

	@Override
	public void onBackPressed() {
		// Do nothing
	}
}

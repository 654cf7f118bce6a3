/*
 * Shows the outcome of an endpoint registration attempt. State is copied from the shared static
 * CONTROLLER on create and on each new intent, and onResume picks an action from errorCode. That
 * action is one of: register silently, wipe onboarding data and finish the request, start a
 * browser or dialog login, or show a confirmation dialog with an error message. CONTROLLER must
 * hold the request's values before the activity is created or re-delivered an intent, because the
 * fields are a snapshot taken at those points.
 */
package alterel.endpoint;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.Android;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.app.AppConfig;
import alterel.main.MainSession;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfiles;

public final class EndpointConfirmationActivity extends AbstractActivity<EndpointConfirmationActivityController> {
	/**
	 * A single static controller shared by every instance; its fields are this activity's input,
	 * and setActivity points it back at the current instance.
	 */
	public static final EndpointConfirmationActivityController CONTROLLER = new EndpointConfirmationActivityController();
	private int requestId;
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
		requestId = CONTROLLER.requestId;
		host = CONTROLLER.hostName;
		port = CONTROLLER.port;
		site = CONTROLLER.site;
		secret = CONTROLLER.secret;
		emsName = CONTROLLER.emsName;
		canRetry = true;
		errorCode = CONTROLLER.errorCode;
		authHost = CONTROLLER.authHost;
		authPath = CONTROLLER.authPath;
		authType = CONTROLLER.authType;
		// Retry is off only for codes 2 and 5; for example errorCode 5 gives canRetry false, while
		// errorCode 3 leaves it true.
		canRetry = (errorCode == 2 || errorCode == 5) ? false : true;
	}

	public EndpointConfirmationActivity() {
		super(CONTROLLER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Copied before super.onCreate, so the fields already hold the controller's values when
		// the base class runs.
		loadControllerState();
		super.onCreate(savedInstanceState);

		CONTROLLER.setActivity(this);
		setContentView(R.layout.activity_empty);

		handleCutout();
	}

	@Override
	public void onNewIntent(Intent intent) {
		loadControllerState();

		super.onNewIntent(intent);

		CONTROLLER.setActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any nonzero error code overwrites the stored secret for the controller's host with null
		// before the lookups below run.
		if (errorCode != 0) {
			AppConfig.keyStorage.put(CONTROLLER.hostName, null);
		}

		// Secret fallback order: the controller's value, then the store entry for this host, then
		// the "preferred.secret" entry.
		if (secret == null) {
			secret = AppConfig.keyStorage.get(host);
		}

		if (secret == null) {
			secret = AppConfig.keyStorage.get("preferred.secret");
		}

		// Silent registration skips all dialogs and returns immediately.
		if (Endpoint.canRegisterSilently(secret, errorCode)) {
			notifyRegister();
			return;
		}

		// Codes 8 to 12 persist the error, clear the invitation code, token and preferred host,
		// disable and unlicense the endpoint, then finish the request with no UI.
		if (errorCode == 8 || errorCode == 9
			|| errorCode == 10 || errorCode == 11 || errorCode == 12) {
			EndpointPrefs.setErrorCode(errorCode);
			Endpoint.setInvitationCode("");
			Endpoint.setOnPremEmsToken("");
			Endpoint.clearPreferredHost();
			Endpoint.setEnabled(false);
			Endpoint.setLicensed(false);
			CONTROLLER.finishRequest(requestId);
			return;
		}

		// Codes 14 and 15 save the auth host, type and path, then branch on authType; any other
		// type shows nothing and just returns.
		if (errorCode == 14 || errorCode == 15) {
			Endpoint.setOnboardingAuthHost(authHost);
			Endpoint.setOnboardingAuthTypeAndSaml(authType, authPath);

			switch (authType) {
				case 3: {
					// The first resume sets the flag and opens the browser; the resume after
					// returning sees the flag and finishes instead of relaunching.
					if (CONTROLLER.browserLoginStarted) {
						super.finish();
						break;
					}
					// authPath is appended directly to the host with no separator added.
					String url = "https://" + authHost + authPath;
					CONTROLLER.browserLoginStarted = true;
					CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

					CustomTabsIntent customTabsIntent = builder.build();
					// Pinned to the Chrome package; if it is missing, a toast is shown and the
					// flag stays set, so the next resume finishes the activity.
					customTabsIntent.intent.setPackage("com.android.chrome");
					try {
						customTabsIntent.launchUrl(this, Uri.parse(url));
					} catch (ActivityNotFoundException e) {
						Android.showToast(R.string.ssltunnel_error_saml_no_chrome);
					}
					break;
				}

				case 1: // falls through
				case 2:
					openDialog(new DialogOnboardingAuthBuilder(requestId, authType, host, port));
					break;
			}

			return;
		}

		String errorMessage;

		// With cloud EMS on and no EMS name supplied, a default title chosen by the licensing
		// check names the server in the message.
		if (Endpoint.isCloudEmsEnabled()) {
			if (TextUtils.isEmpty(emsName)) {
				String ems_name = Endpoint.isFortiguardLicensed() ?
						Android.resources.getString(R.string.endpoint_fortisase_ems_title) :
						Android.resources.getString(R.string.endpoint_cloud_ems_title);
				errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, ems_name);
			}
			else {
				errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, emsName);
			}
		}
		else {
			errorMessage = Endpoint.getRegistrationMessage(errorCode, secret, site, host);
		}

		// Codes 2, 5 and 1 each disable retry, disable and unlicense the endpoint, and show their
		// own message id.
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

			// Code 1 also disconnects the current profile if it is known and active.
			MainSession session = AlteRelAndroid.mainSession;
			sessionProfile = session.getProfile();
			if(sessionProfile != null && sessionProfile != VpnProfiles.unknownProfile && this.sessionProfile.isActive()){
				session.disconnect(this.sessionProfile);
			}
		}
		// The registration key is offered only when retry is allowed and the controller asks for
		// it.
		openDialog(new DialogEndpointConfirmationBuilder(requestId, host, port, errorMessage, canRetry && CONTROLLER.showRegistrationKey));
	}

	/**
	 * Set only inside the code 1 branch above.
	 */
	private VpnProfile sessionProfile;

	private void notifyRegister() {
		// Null host, port or secret are sent as empty strings.
		Endpoint.registerServer(Strings.nullToEmpty(host), Strings.nullToEmpty(port), Strings.nullToEmpty(secret));
	}

	/**
	 * Back is ignored, so the back button cannot dismiss this screen.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
}

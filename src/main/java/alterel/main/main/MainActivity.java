package alterel.main.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import f0.android.AbstractActivity;
import f0.android.AbstractApplication;
import f0.android.ActivityController;
import f0.android.AppContext;

import alterel.app.AppConfig;
import alterel.app.AlteRelApplication;
import alterel.certificate.ServerCertificateConfirmationActivity;
import alterel.challenge.ChallengeInputActivity;
import alterel.endpoint.Endpoint;
import alterel.endpoint.EndpointConfirmationActivity;
import alterel.endpoint.EndpointPrefs;
import alterel.fortitoken.InputTokenActivity;
import alterel.limituserlogin.LimitUserLoginInputActivity;
import alterel.main.auth.SignInHandler$NoOpSignInHandler;
import alterel.main.bringtofront.BringToFrontMainActivity;

import unnamed.MainController;
import unnamed.AppState;
import unnamed.MenuRes;
import unnamed.SignInHandlerFactory;
import unnamed.StringRes;
import unnamed.PhotoDownloadTask;
import unnamed.StartupFlags;
import unnamed.AppModel;
import unnamed.RegistrationState;
import unnamed.ActivityRefresher;
import unnamed.TaskRunner;
import unnamed.ServiceState;
import unnamed.ConnectionState;
import unnamed.AppComponents;
import unnamed.SessionPhase;
import unnamed.NavigationAction;
import unnamed.ColorRes;
import unnamed.RateAppPrompt;
import unnamed.PhotoStore;
import unnamed.TaskEvent;
import unnamed.DrawableRes;
import unnamed.Task;
import unnamed.ImageRes;
import unnamed.ScreenNavigator;
import unnamed.IdRes;
import unnamed.Permissions;
import unnamed.SpecialTask;
import unnamed.SessionHolder;
import unnamed.LayoutRes;

/**
 * Main screen. Every instance shares the static CONTROLLER, and each onCreate attaches the new
 * instance to it.
 */
public final class MainActivity extends AbstractActivity<MainController> {
	public MainActivity() {
		super(CONTROLLER);
	}

	/**
	 * Static, so it outlives any single instance. MainActionBarProvider reaches the current
	 * activity through it.
	 */
	public static final MainController CONTROLLER = new MainController();

	/**
	 * Whether the task has been moved to the back.
	 */
	private boolean movedToBackground = false;

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		AlteRelApplication.initialize();
		
		// The phase check and the HELLO navigation run under the session lock, so the phase cannot
		// change between them.
		synchronized (SessionHolder.LOCK) {
			if (SessionPhase.INITIAL == SessionHolder.state.phase)
				NavigationAction.HELLO.perform(AppConfig.appInstance);
		}

		// Start data is also consumed in onPostResume. The field is cleared on read, so the data
		// is handled at most once.
		handleStartIntentData();
	}

	/**
	 * Acts only on a change. Going to the background moves the whole task back. Coming forward
	 * clears mustHide so onPostResume does not hide it again.
	 */
	private void setSentToBackground(final boolean toBackground) {
		if (toBackground != movedToBackground) {
			if (toBackground)
				moveTaskToBack(true);
			else {
				// clear the hide flag when we bring to activity to foreground
				AbstractApplication.mustHide = false;
			}
			movedToBackground = toBackground;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final MainController controller = CONTROLLER;

		// Every result, including unrecognised request codes, first brings the main activity
		// forward.
		AppContext.application.startActivityOnNewTask(BringToFrontMainActivity.class);

		switch (requestCode) {
		case 10: {
				final AppState appState = AppComponents.getAppState();
				if (Activity.RESULT_OK == resultCode)
					appState.setServiceState(ServiceState.STARTED);
				else if (Activity.RESULT_CANCELED == resultCode) {
					appState.notifications.onCancelled(appState);
				} else {
					appState.showError(StringRes.notification_prepare_failed_msg);
				}
			}
			return;

		// Any result except cancel is read, and data is used without a null check. An empty name
		// or email becomes an empty string. With a photo URL the photo downloads in the
		// background. Otherwise the bundled default photo is stored and the screen refreshed.
		case 8251: {
				if (resultCode != Activity.RESULT_CANCELED) {
					String name = data.getStringExtra("username");
					String email = data.getStringExtra("email");

					name = TextUtils.isEmpty(name) ? "" : name;
					email = TextUtils.isEmpty(email) ? "" : email;

					final String photoURL = data.getStringExtra("photoUri");

					PhotoStore.setProfile(name, email, "");

					if (!TextUtils.isEmpty(photoURL))
						AbstractApplication.run(new PhotoDownloadTask(photoURL, this, "linkedin"), new Void[0]);
					else {
						final Bitmap bitmap = BitmapFactory.decodeResource(AppContext.resources, ImageRes.default_photo_medium);
						PhotoStore.put("temp-photo", PhotoStore.encode(bitmap));
						PhotoStore.put("temp-photo-source", "linkedin");
						PhotoStore.saveBitmap(bitmap, PhotoStore.getPhotoPath());
						ActivityRefresher.refresh(this, true);
					}
				}
			}
			return;

		case 16: {
				if (resultCode == Activity.RESULT_OK) {
					PhotoStore.saveFromIntent(data);
					ActivityRefresher.refresh(this, true);
				}
			}
			return;

		case 17: {
				if (resultCode == Activity.RESULT_OK) {
					final Bitmap bitmap = PhotoStore.loadBitmap(PhotoStore.getPhotoPath());
					PhotoStore.put("temp-photo", PhotoStore.encode(bitmap));
					PhotoStore.put("temp-photo-source", "custom");
					PhotoStore.saveBitmap(bitmap, PhotoStore.getPhotoPath());
					ActivityRefresher.refresh(this, true);
				}
			}
			return;

		// The Uri is kept on the controller so onRequestPermissionsResult can finish it if
		// permission has to be asked for. It is cleared after handling.
		case 11: {
				if (Activity.RESULT_OK == resultCode) {
					controller.photoUri = (data != null) ? data.getData() : null;

					final Permissions.PermissionRequest pr = new Permissions.PermissionRequest(this, requestCode);

					if (pr.check()) {
						controller.handlePhotoUri();
						controller.photoUri = null;
					}
				}
			}
			return;

		case 14: {
				if (Activity.RESULT_OK == resultCode) {
					controller.calendarUri = (data != null) ? data.getData() : null;

					final Permissions.PermissionRequest pr = new Permissions.PermissionRequest(this, requestCode);

					if (pr.check()) {
						controller.handleCalendarUri(this);
						controller.calendarUri = null;
					}
				}
			}
			return;

		// Scan text is used only with RESULT_OK and when it is non-empty. Otherwise control
		// reaches break and nothing more happens.
		case 15: {
				final String scantext = data != null ? data.getStringExtra("SCAN_RESULT") : null;
				if(!TextUtils.isEmpty(scantext) && resultCode == Activity.RESULT_OK) {
					MainController.handleIntentData(scantext);
					return;
				}
			}
			break;
		
		case 18: {
				// When no handler is returned, the sign-in result is dropped.
				final SignInHandler$NoOpSignInHandler signInHandler = SignInHandlerFactory.create(this);
				if (signInHandler != null) {
					signInHandler.handleSignInResultFromMainActivity(this, data);
					return;
				}
			}
			break;

		// On success the navigator's code and account are set before activate. On failure, a
		// non-empty error_message is shown as a toast.
		case 3385:
			if (resultCode == Activity.RESULT_OK) {
				final ScreenNavigator navigator = AppConfig.appInstance;
				navigator.activationCode = "ACTIVATION_CODE_PLACEHOLDER";
				navigator.activationAccount = "ACTIVATION_ACCOUNT_PLACEHOLDER";
				navigator.activate(navigator.activationRequest);
			} else if (data != null && !TextUtils.isEmpty(data.getStringExtra("error_message")))
				AppContext.showToast(data.getStringExtra("error_message"));
			return;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		final ActivityController controller = ACTIVITY_CONTROLLER;
		
		// The prompt needs no opt-out, no prompt already showing, at least three launches, and
		// 86,400,000 ms (one day) since the first launch. For example, a first launch at t and a
		// third at t+23h show nothing, but a launch at t+24h does.
		if(!RateAppPrompt.optedOut && !RateAppPrompt.displayingPrompt && (RateAppPrompt.launchCount >= 3 && RateAppPrompt.firstLaunchTime + 86400000L <= System.currentTimeMillis())) {
			/* Show a 'rate the app' prompt. */
			RateAppPrompt.displayingPrompt = true;
			// The flag is persisted under rta_displaying_prompt while holding the preferences
			// object's lock.
			final SharedPreferences preferences = AppContext.application.getSharedPreferencesInstance("RateTheApp");
			synchronized (preferences) {
				final SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("rta_displaying_prompt", RateAppPrompt.displayingPrompt);
				editor.apply();
			}
			controller.post(new RateAppPrompt.PromptEvent(0));
			return;
		}
	}

	@Override
	public void onStop() {

		if (Endpoint.isRegistered())
			EndpointPrefs.setUnlicensedDateIfUnset();

		// Cleared on every stop, so a later resume does not push the task back.
		AbstractApplication.mustHide = false;

		super.onStop();
	}

	@Override
	public void onPause() {
		AppComponents.getAppState().notifications.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Prompts left pending by other screens are shown once this activity is visible again.
		if (InputTokenActivity.CONTROLLER.isPending)
			InputTokenActivity.CONTROLLER.show();

		if (ServerCertificateConfirmationActivity.CONTROLLER.isPending)
			ServerCertificateConfirmationActivity.CONTROLLER.show();

		EndpointConfirmationActivity.CONTROLLER.showIfPending();

		if (ChallengeInputActivity.CONTROLLER.isPending)
			ChallengeInputActivity.CONTROLLER.show();

		if (LimitUserLoginInputActivity.CONTROLLER.isPending)
			LimitUserLoginInputActivity.CONTROLLER.show();

		final Bundle extra = getIntent().getExtras();
		if(extra != null) {
			/* Toggle the current task when the intent asks for it. */
			if(!TextUtils.isEmpty(extra.getString("START_APP"))) {
				// Removed before acting, so a later resume with the same intent does not toggle
				// again.
				getIntent().removeExtra("START_APP");

				final AppModel pcm = AppConfig.appInstance;
				final Task activity = pcm.getCurrentTask();

				final AppState appState = AppComponents.getAppState();

				// Only a SpecialTask is toggled, and only while connecting or with an established
				// session. It runs now if components are ready; otherwise it is posted to the
				// controller.
				if((ConnectionState.CONNECT.equals(appState.connectionState) || appState.getSession().isEstablished()) && (activity instanceof SpecialTask) && (activity != null)) {
					pcm.toggle(activity);

					if(AppComponents.isReady()) {
						TaskRunner.run(activity);
					} else {
						CONTROLLER.post(new TaskEvent(activity));
					}
				}
			}
			
			// Only these four exact strings navigate. Unknown or empty values do nothing.
			final String intentAction = extra.getString("Navigation Destination Key");
			if (!TextUtils.isEmpty(intentAction)) {
				switch (intentAction) {
					
				case "Navigate to History View": {
					final ScreenNavigator navigator = AppConfig.appInstance;
					MainController.prepareForNavigation();
					navigator.setTarget(null);
					NavigationAction.SANDBOX_HISTORY.perform(navigator);
					break;
				}
					
				case "Navigate to Scan View": {
					final ScreenNavigator navigator = AppConfig.appInstance;
					MainController.prepareForNavigation();
					navigator.setTarget(null);
					NavigationAction.SANDBOX_SCAN.perform(navigator);
					break;
				}
					
				case "Navigate to AV History View": {
					final ScreenNavigator navigator = AppConfig.appInstance;
					MainController.prepareForNavigation();
					navigator.setTarget(null);
					NavigationAction.AV_HISTORY.perform(navigator);
					break;
				}
					
				case "Navigate to AV Scan View": {
					final ScreenNavigator navigator = AppConfig.appInstance;
					MainController.prepareForNavigation();
					navigator.setTarget(null);
					NavigationAction.DXX_AV_UI.perform(navigator);
					break;
				}
				
				default:
					break;
				}
			}
		}

		if (!Endpoint.hasAllCertsInstalled()) {
			final String installingCerts = Endpoint.checkUninstalledCACerts();
			if (!TextUtils.isEmpty(installingCerts))
				AppContext.showToast(AppContext.resources.getString(StringRes.servercerts_saving_message));
		}

		// Refresh the notification once the registration state is known.
		final AppState t = AppComponents.getAppState();
		// While the registration state is UNKNOWN, the notification is left as is.
		if (RegistrationState.UNKNOWN != t.connectionState.registrationState) {
			t.notifications.refresh(t);
		}
		
		final boolean isProfileOwner = AppConfig.isProfileOwner;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the controller.
		final MainController controller = CONTROLLER;
		// Attaches this instance to the shared controller before the layout is built.
		controller.attach(this);

		final LayoutInflater inflater = AppContext.layoutInflater;

		final View contentView = inflater.inflate(LayoutRes.act_alterel, null);

		final ViewGroup leftView = (ViewGroup)contentView.findViewById(IdRes.alterel_left);
		final ViewGroup rightView = (ViewGroup)contentView.findViewById(IdRes.alterel_right);

		// Only the left pane is visible at start.
		rightView.setVisibility(View.GONE);

		setContentView(contentView);

		handleCutout();
		
		// Configure Action Bar.
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setCustomView(LayoutRes.itm_actionbar);
		final View customView = actionBar.getCustomView();
		final ImageView logo = (ImageView)customView.findViewById(IdRes.action_bar_logo);

		final boolean isProfileOwner = AppConfig.isProfileOwner;
		logo.setImageResource(DrawableRes.fct_logo_vpn);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setIcon(ColorRes.fcBackgroundBlue);

		// Posted so the custom view has been laid out and getHeight returns its real height.
		customView.post(() -> applyTopPadding(customView));
	}

	private void applyTopPadding(final View view) {
		// On API 35 and later, where apps draw edge to edge, the content gets top padding equal to
		// the custom view's height.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Push the content below the action bar's custom view.
			int topPadding = view.getHeight();
	
			View contentView = findViewById(android.R.id.content);
			contentView.setPadding(0, topPadding, 0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.alterel_menu, menu);
		return true;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
			setSentToBackground(false);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		final MainController controller = CONTROLLER;

		// As in onActivityResult, the main activity is brought forward before the result is
		// handled.
		AppContext.application.startActivityOnNewTask(BringToFrontMainActivity.class);
		
		Permissions.PermissionRequest pr;

		switch (requestCode) {
			case 14:
				pr = new Permissions.PermissionRequest(this, requestCode);
	
				// Finishes the Uri kept by onActivityResult once the permission is granted.
				if (pr.checkResult(permissions, grantResults)) {
					controller.handleCalendarUri(this);
					controller.calendarUri = null;
				}
	
				return;
			case 11:
				pr = new Permissions.PermissionRequest(this, requestCode);
	
				if (pr.checkResult(permissions, grantResults)) {
					controller.handlePhotoUri();
					controller.photoUri = null;
				}
	
				return;
			default:
				return;
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		StartupFlags.reset();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Applies the application's hide request. mustHide is cleared again when focus returns or
		// on stop.
		setSentToBackground(AbstractApplication.mustHide);

		handleStartIntentData();

		StartupFlags.resumed = true;

		StartupFlags.progress = null;
		StartupFlags.firstResume = true;
		// firstResume is set and reset at once, so it is always false after this method.
		StartupFlags.firstResume = false;
		StartupFlags.update();
		if (StartupFlags.restored)
			StartupFlags.update();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the app's navigation instead of the default finish.
		MainController.prepareForNavigation();
		NavigationAction.BACK.perform(AppConfig.appInstance);
	}

	private void handleStartIntentData() {
		// The field is read and cleared before handling, so a reentrant call sees null and the
		// data is used once.
		final String startIntentData = AlteRelApplication.startIntentData;
		AlteRelApplication.startIntentData = null;

		if (startIntentData != null) {
			MainController.handleIntentData(startIntentData);
		}
	}
}

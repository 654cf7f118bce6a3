package alterel.main.main;

import android.content.Intent;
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

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractActivity;
import f0.android.Android;

import alterel.endpoint.Endpoint;
import alterel.endpoint.EndpointConfirmationActivity;
import alterel.endpoint.EndpointPrefs;
import alterel.main.MainScreen;
import alterel.main.statemachine.UiStateMachine;

/**
 * Main screen. Every instance shares the static controller, and each onCreate attaches the new
 * instance to it.
 */
public final class MainActivity extends AbstractActivity<MainActivityController> {
	public MainActivity() {
		super(controller);
	}

	/**
	 * Static, so it outlives any single instance. MainActionBarProvider reaches the current
	 * activity through it.
	 */
	public static final MainActivityController controller = new MainActivityController();

	/**
	 * The instance created last, or null once it is destroyed.
	 */
	public static MainActivity instance;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The controller's handlers take the result code. Bringing the main activity forward is
		// left to MainActivityController.onReady.
		switch (requestCode) {
		case 100:
			MainActivityController.onPrepareResult(resultCode);
			return;

		case 101:
			controller.onClientCertificatePicked(resultCode, data);
			return;

		case 102:
			MainActivityController.onServerCertificateResult(resultCode, data);
			return;

		case 103:
			MainActivityController.onCertificateInstallResult(resultCode);
			return;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// The prompt needs no opt-out, no prompt already showing, at least three launches, and
		// 86,400,000 ms (one day) since the reminder request.
		RateTheApp.showRatePromptIfDue();
	}

	@Override
	public void onStop() {

		if (Endpoint.isRegistered())
			EndpointPrefs.setUnlicensedDateIfUnset();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A prompt left pending by another screen is shown once this activity is visible again.
		EndpointConfirmationActivity.CONTROLLER.showIfPending();

		if (!Endpoint.hasAllCertsInstalled()) {
			final String installingCerts = Endpoint.checkUninstalledCACerts();
			if (!TextUtils.isEmpty(installingCerts))
				Android.showText(Android.resources.getString(R.string.servercerts_saving_message));
		}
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
		// Attaches this instance to the shared controller before the layout is built.
		controller.setActivity(this);
		instance = this;

		// Counted once per launch, not on re-creation.
		if (savedInstanceState == null)
			RateTheApp.onStart();

		final LayoutInflater inflater = Android.layoutInflater;

		final View contentView = inflater.inflate(R.layout.act_alterel, null);

		final ViewGroup leftView = (ViewGroup)contentView.findViewById(R.id.alterel_left);
		final ViewGroup rightView = (ViewGroup)contentView.findViewById(R.id.alterel_right);
		final ViewGroup phoneView = (ViewGroup)contentView.findViewById(R.id.alterel_phone);

		// Tablets show the two panes, phones the single slot (see MainScreen).
		leftView.setVisibility(Android.isTablet ? View.VISIBLE : View.GONE);
		rightView.setVisibility(Android.isTablet ? View.VISIBLE : View.GONE);
		phoneView.setVisibility(Android.isTablet ? View.GONE : View.VISIBLE);

		setContentView(contentView);

		// The first navigation to HELLO, only while the UI machine is still in its initial state.
		UiStateMachine.startIfNeeded();

		handleCutout();
		
		// Configure Action Bar.
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setCustomView(R.layout.itm_actionbar);
		final View customView = actionBar.getCustomView();
		final ImageView logo = (ImageView)customView.findViewById(R.id.action_bar_logo);

		logo.setImageResource(R.drawable.fct_logo_vpn);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setIcon(R.color.fcBackgroundBlue);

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
		inflater.inflate(R.menu.alterel_menu, menu);
		return true;
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		MainScreen.scheduleReset();
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		// Now that this activity is attached, every screen slot is redrawn at once.
		MainScreen.resetAndFlush();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the app's navigation instead of the default finish. From the home
		// screen it leaves the app by moving the task to the back.
		final boolean home = UiStateMachine.isHome();
		MainActivityController.markUserReadyAndGoBack();
		if (home)
			moveTaskToBack(true);
	}
}

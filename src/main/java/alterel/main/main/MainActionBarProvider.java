/*
 * Builds the action bar's overflow submenu and handles its clicks. onPrepareSubMenu clears and
 * rebuilds the items each time the menu opens, so which items appear follows the current endpoint
 * state, VPN trial period, installed packages and quitting flag. Every item uses this object as
 * its click listener, so onMenuItemClick routes all clicks by the numeric ids given in
 * onPrepareSubMenu, and those ids must stay matched between the two methods. Each click first
 * marks the user ready and then needs a live MainActivity from the shared controller.
 */
package alterel.main.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.android.DialogDisplayMessageBuilder;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.endpoint.Endpoint;
import alterel.main.MainSession;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.profile.VpnProfiles;

public final class MainActionBarProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	public MainActionBarProvider(final Context context) {
		super(context);
	}
	
	@Override
	public View onCreateActionView() {
		// Returns null, so the item has no view of its own and opens the submenu declared by
		// hasSubMenu instead.
		return null;
	}
	
	@Override
	public boolean hasSubMenu() {
		return true;
	}
	
	@Override
	public void onPrepareSubMenu(final SubMenu subMenu) {
		// Read once per opening; the quit item is added only while the endpoint is unregistered.
		final boolean endpointRegistered = Endpoint.isRegistered();
		
		// Both checks must pass, so an endpoint that is enabled but unlicensed still counts as not
		// enabled here.
		final boolean endpointEnabledByAD = Endpoint.isEnabled() && Endpoint.isLicensed();
		
		/* Dynamically add menu items. */
		subMenu.clear();
		
		if(!endpointEnabledByAD) {
			/* The VPN item is only shown while the endpoint is not enabled and licensed and the VPN trial period is not over. */
			if(!AlteRelApplication.vpnTrialPeriodIsOver()) {
				// Every item uses order 1, so the items appear in the order of the add calls.
				final MenuItem vpn = subMenu.add(Menu.NONE, 70, 1, R.string.alterel_vpn);
				vpn.setOnMenuItemClickListener(this);
				vpn.setIcon(R.drawable.ic_vpn);
			}
		}
		
		final MenuItem wifi = subMenu.add(Menu.NONE, 90, 1, R.string.alterel_wifi_menu_item);
		wifi.setOnMenuItemClickListener(this);
		wifi.setIcon(R.drawable.ic_configure_wifi);
		
		// The endpoint screen's only entry, carried over from ActionBarProvider (its id 110 is taken here).
		final MenuItem endpoint = subMenu.add(Menu.NONE, 95, 1, R.string.side_menu_endpoint_title);
		endpoint.setOnMenuItemClickListener(this);
		
		final MenuItem preferences = subMenu.add(Menu.NONE, 100, 1, R.string.alterel_settings_menu_item);
		preferences.setOnMenuItemClickListener(this);
		preferences.setIcon(R.drawable.ic_fct_settings);
		
		final MenuItem androidSettings = subMenu.add(Menu.NONE, 110, 1, R.string.alterel_android_settings_menu_item);
		androidSettings.setOnMenuItemClickListener(this);
		androidSettings.setIcon(R.drawable.ic_android_settings);
		
		// Each install item is offered only while its package is missing.
		if(!Android.isPackageInstalled("com.fortinet.alterel_fa")) {
			final MenuItem installFCP = subMenu.add(Menu.NONE, 120, 1, R.string.alterel_install_alterel_menu_item);
			installFCP.setOnMenuItemClickListener(this);
			installFCP.setIcon(R.drawable.ic_fct_settings);
		}
		
		if(!Android.isPackageInstalled("com.fortinet.android.ftm")) {
			final MenuItem installFortiToken = subMenu.add(Menu.NONE, 130, 1, R.string.alterel_install_fortitoken_menu_item);
			installFortiToken.setOnMenuItemClickListener(this);
			installFortiToken.setIcon(R.drawable.ic_fortitoken);
		}
		
		final MenuItem visitFCWebsite = subMenu.add(Menu.NONE, 140, 1, R.string.alterel_home_menu_item);
		visitFCWebsite.setOnMenuItemClickListener(this);
		visitFCWebsite.setIcon(R.drawable.ic_forticlientcom);
		
		final MenuItem about = subMenu.add(Menu.NONE, 150, 1, R.string.alterel_about_menu_item);
		about.setOnMenuItemClickListener(this);
		about.setIcon(R.drawable.ic_about);
		
		if(!endpointRegistered) {
			final boolean isQuitting = AlteRelApplication.isQuitting();
			
			// While a quit is under way, only the label changes and the item can still be clicked.
			final MenuItem quit = subMenu.add(Menu.NONE, 250, 1, isQuitting ? R.string.alterel_quitting_menu_item : R.string.alterel_quit_menu_item);
			quit.setOnMenuItemClickListener(this);
			quit.setIcon(R.drawable.ic_quit);
		}
	}
	
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		// Runs before the activity check, so a click with no activity still marks the user ready.
		MainActivityController.setUserIsReady();
		
		final MainActivity activity = (MainActivity)MainActivity.controller.getActivity();
		
		// Returning false leaves the click unhandled, and no item's action runs.
		if(activity == null)
			return false;
		
		switch(item.getItemId()) {
		case 140: {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.product.example")));
			return true;
		}
		
		case 110: {
			final Uri packageUri = Uri.fromParts("package", Android.PACKAGE_NAME, null);
			if(packageUri != null) {
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
				// Reads the activity from the controller again; if that is null, the intent goes
				// through Android.startActivity instead.
				final Context context = MainActivity.controller.getActivity();
				if(context == null)
					Android.startActivity(intent);
				else
					context.startActivity(intent);
				return true;
			} else
				break;
		}
		
		case 90: {
			final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			// Same fallback as the settings case when the controller holds no activity.
			final Context context = MainActivity.controller.getActivity();
			if(context == null)
				Android.startActivity(intent);
			else
				context.startActivity(intent);
			return true;
		}
		
		case 95: {
			// Connects the endpoint profile directly on the session instead of dispatching a UI
			// event.
			AlteRelAndroid.mainSession.connectProfile(VpnProfiles.endpointProfile);
			return true;
		}
		
		case 100: {
			// Preferences open through the UI state machine, so navigation follows its rules.
			UiEvents.PREFERENCES.dispatch(AlteRelAndroid.mainSession);
			return true;
		}
		
		// Clears the session's profile before going home. setUserIsReady runs a second time here
		// (it acts only once).
		case 70: {
			final MainSession session = AlteRelAndroid.mainSession;
			MainActivityController.setUserIsReady();
			session.setProfile(null);
			// The home screen is the tunnel list.
			UiEvents.HELLO.dispatch(session);
			return true;
		}
		
		// The app has no about page: its name and version are shown in a message.
		case 150: {
			// The message text is the app name and version joined by one space.
			MainActivity.controller.showDialog(new DialogDisplayMessageBuilder(AlteRelAndroid.appName + " " + Android.VERSION_NAME));
			return true;
		}
		
		case 250: {
			// The quit item exists only while the endpoint is unregistered, so this runs only in
			// that state.
			AlteRelApplication.quit();
			return true;
		}
		
		case 120: {
			// This case and 130 send the user to the store page of the package that was found
			// missing.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fortinet.alterel_fa")));
			return true;
		}
		
		case 130: {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fortinet.android.ftm")));
			return true;
		}
		
		default:
			// Any id not listed above, for example an item from another menu, is reported as
			// unhandled.
			return false;
		}
		
		// Reached only through break, when the package Uri is null. The click still counts as
		// handled.
		return true;
	}
}

package alterel.main.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import f0.android.AppContext;
import f0.android.barcode.BarcodeScannerActivity;

import alterel.app.AppConfig;
import alterel.app.AlteRelApplication;
import alterel.endpoint.Endpoint;
import alterel.webfilter.WebFilter;

import unnamed.MainController;
import unnamed.AppState;
import unnamed.StringRes;
import unnamed.EndpointText;
import unnamed.ShowMessageEvent;
import unnamed.ConnectionState;
import unnamed.AppComponents;
import unnamed.NavigationAction;
import unnamed.ActivityLauncher;
import unnamed.DrawableRes;
import unnamed.ScreenNavigator;

/**
 * Supplies a submenu instead of an action view; this object is the click listener for every item
 * and tells them apart by id.
 */
public final class MainActionBarProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	public MainActionBarProvider(final Context context) {
		super(context);
	}
	
	@Override
	public View onCreateActionView() {
		return null;
	}
	
	@Override
	public boolean hasSubMenu() {
		// Returning true makes the menu system call onPrepareSubMenu before each display, so the
		// items are rebuilt every time the menu opens.
		return true;
	}
	
	@Override
	public void onPrepareSubMenu(final SubMenu subMenu) {
		// Read on each display, so the items follow registration, licence and install state as
		// they are when the menu opens.
		final boolean endpointRegistered = Endpoint.isRegistered();
		
		final boolean endpointEnabledByAD = Endpoint.isEnabled() && Endpoint.isLicensed();
		
		/* Dynamically add menu items. */
		subMenu.clear();
		
		final boolean isProfileOwner = AppConfig.isProfileOwner;
		
		if(!endpointEnabledByAD) {
			/* The VPN item is only shown while the endpoint is not enabled and licensed and the VPN trial period is not over. */
			if(!AlteRelApplication.vpnTrialPeriodIsOver()) {
				// All items share order 1, so they appear in the order added. Each id must match a
				// case in onMenuItemClick.
				final MenuItem vpn = subMenu.add(Menu.NONE, 70, 1, StringRes.alterel_vpn);
				vpn.setOnMenuItemClickListener(this);
				vpn.setIcon(DrawableRes.ic_vpn);
			}
		}
		
		final MenuItem wifi = subMenu.add(Menu.NONE, 90, 1, StringRes.alterel_wifi_menu_item);
		wifi.setOnMenuItemClickListener(this);
		wifi.setIcon(DrawableRes.ic_configure_wifi);
		
		final MenuItem preferences = subMenu.add(Menu.NONE, 100, 1, StringRes.alterel_settings_menu_item);
		preferences.setOnMenuItemClickListener(this);
		preferences.setIcon(DrawableRes.ic_fct_settings);
		
		final MenuItem resetAppData = subMenu.add(Menu.NONE, 110, 1, StringRes.alterel_android_settings_menu_item);
		resetAppData.setOnMenuItemClickListener(this);
		resetAppData.setIcon(DrawableRes.ic_android_settings);
		
		// Offered only while this package is absent. The same package name is installed in
		// onMenuItemClick, so keep the two strings in step.
		if(!AppContext.isInstalled("com.fortinet.alterel_fa")) {
			final MenuItem installFCP = subMenu.add(Menu.NONE, 120, 1, StringRes.alterel_install_alterel_menu_item);
			installFCP.setOnMenuItemClickListener(this);
			installFCP.setIcon(DrawableRes.ic_fct_settings);
		}
		
		if(!AppContext.isInstalled("com.fortinet.android.ftm")) {
			final MenuItem installFortiToken = subMenu.add(Menu.NONE, 130, 1, StringRes.alterel_install_fortitoken_menu_item);
			installFortiToken.setOnMenuItemClickListener(this);
			installFortiToken.setIcon(DrawableRes.ic_fortitoken);
		}
		
		final MenuItem visitFCWebsite = subMenu.add(Menu.NONE, 140, 1, StringRes.alterel_home_menu_item);
		visitFCWebsite.setOnMenuItemClickListener(this);
		visitFCWebsite.setIcon(DrawableRes.ic_forticlientcom);
		
		final MenuItem about = subMenu.add(Menu.NONE, 150, 1, StringRes.alterel_about_menu_item);
		about.setOnMenuItemClickListener(this);
		about.setIcon(DrawableRes.ic_about);
		
		// Quit is hidden while the endpoint is registered. The label changes once quitting has
		// begun.
		if(!endpointRegistered) {
			final boolean isQuitting = AlteRelApplication.isQuitting();
			
			final MenuItem quit = subMenu.add(Menu.NONE, 250, 1, isQuitting ? StringRes.alterel_quitting_menu_item : StringRes.alterel_quit_menu_item);
			quit.setOnMenuItemClickListener(this);
			quit.setIcon(DrawableRes.ic_quit);
		}
	}
	
	private static void showWebFilterManagedWarning() {
		final AppState appState = AppComponents.getAppState();
		// While quitting, no host lookup is made and null is passed to orEmpty.
		final String endpointHost = EndpointText.orEmpty(!AlteRelApplication.isQuitting() ? Endpoint.host(0) : null).trim();
		final boolean webFilterIsDisabledWhenOnNet = WebFilter.isDisabledWhenOnNet();
		
		// True only when the CONNECT action is not active and the current connection state is
		// active.
		final boolean managedByEMS = ConnectionState.CONNECT.isActive() || !appState.connectionState.isActive() ? false : true;
		
		final String managedByMessage;
		
		// The disabled-when-on-net message wins. Otherwise a message is posted only with an empty
		// host and managedByEMS false. An empty message posts nothing.
		if(webFilterIsDisabledWhenOnNet) {
			managedByMessage = AppContext.resources.getString(StringRes.webfilter_protected_by_remote_gateway);
		} else if(TextUtils.isEmpty(endpointHost) && !managedByEMS) {
			managedByMessage = AppContext.resources.getString(StringRes.webfilter_managed_by_endpoint_unregistering);
		} else {
			managedByMessage = "";
		}
		
		if(!TextUtils.isEmpty(managedByMessage))
			MainActivity.CONTROLLER.post(new ShowMessageEvent(managedByMessage));
	}
	
	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		// Runs before the activity check, so preparation happens even when the click is then
		// ignored.
		MainController.prepareForNavigation();
		
		final MainActivity activity = (MainActivity)MainActivity.CONTROLLER.getActivity();
		
		// With no attached activity, no item is handled and the click reports false.
		if(activity == null)
			return false;
		
		switch(item.getItemId()) {
		case 140: {
			AppContext.openUrl("http://www.product.example");
			return true;
		}
		
		case 110: {
			// Opens the system details screen for this app's own package.
			final Uri packageUri = Uri.fromParts("package", AppContext.packageName, null);
			if(packageUri != null) {
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
				final Context context = MainActivity.CONTROLLER.getActivity();
				// Without an activity context, the intent has to start on a new task.
				if(context == null)
					AppContext.application.startActivityOnNewTask(intent);
				else
					context.startActivity(intent);
				return true;
			} else
				break;
		}
		
		case 90: {
			final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			final Context context = MainActivity.CONTROLLER.getActivity();
			if(context == null)
				AppContext.application.startActivityOnNewTask(intent);
			else
				context.startActivity(intent);
			return true;
		}
		
		case 100: {
			NavigationAction.PREFERENCES.perform(AppConfig.appInstance);
			return true;
		}
		
		// These navigation cases clear the navigator target before performing the action.
		// prepareForNavigation runs a second time here.
		case 70: {
			final ScreenNavigator navigator = AppConfig.appInstance;
			MainController.prepareForNavigation();
			navigator.setTarget(null);
			NavigationAction.TUNNEL_LIST.perform(navigator);
			return true;
		}
		
		case 150: {
			final ScreenNavigator navigator = AppConfig.appInstance;
			MainController.prepareForNavigation();
			navigator.setTarget(null);
			NavigationAction.ABOUT_PAGE.perform(navigator);
			return true;
		}
		
		// onPrepareSubMenu adds none of the ids 80, 60, 40, 147, 160 or 50.
		case 80: {
			final MainActivity currentActivity = (MainActivity)MainActivity.CONTROLLER.getActivity();
			if(currentActivity == null)
				break;
			final Intent intent = new Intent(currentActivity, BarcodeScannerActivity.class);
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// Request code 15 is matched in MainActivity.onActivityResult, which reads SCAN_RESULT
			// from the result.
			AppContext.startActivityForResult(currentActivity, intent, 15, StringRes.empty);
			return true;
		}
		
		case 250: {
			AlteRelApplication.quit();
			return true;
		}
		
		case 60: {
			AppConfig.appInstance.toggle(ConnectionState.DISCONNECT);
			return true;
		}
		
		// The warning is posted before the connect toggle.
		case 40: {
			showWebFilterManagedWarning();
			AppConfig.appInstance.toggle(ConnectionState.CONNECT);
			return true;
		}
		
		case 147: {
			final ScreenNavigator navigator = AppConfig.appInstance;
			MainController.prepareForNavigation();
			navigator.setTarget(null);
			NavigationAction.DXX_AV_UI.perform(navigator);
			return true;
		}
		
		case 160: {
			final ScreenNavigator navigator = AppConfig.appInstance;
			MainController.prepareForNavigation();
			navigator.setTarget(null);
			NavigationAction.SANDBOX_SCAN.perform(navigator);
			return true;
		}
		
		case 50: {
			ActivityLauncher.launch(activity);
			return true;
		}
		
		case 120: {
			AppContext.installPackage("com.fortinet.alterel_fa");
			return true;
		}
		
		case 130: {
			AppContext.installPackage("com.fortinet.android.ftm");
			return true;
		}
		
		default:
			return false;
		}
		
		// Reached only through break, when the package Uri or the current activity is null. The
		// click still counts as handled.
		return true;
	}
}

/*
 * Builds an overflow menu on demand and dispatches its clicks. Each time the menu opens,
 * onPrepareSubMenu rebuilds the items from the current AppState flags, endpoint registration and
 * installed packages, and registers this object as their click listener. onMenuItemClick then maps
 * each item id set there to an action. The integer ids in both methods must stay in step, because
 * the switch is the only link between an item and its action.
 */
package alterel.main.main;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import alterel.app.AlteRelApplication;
import alterel.endpoint.Endpoint;

import unnamed.AppUtils;
import unnamed.AppState;
import unnamed.MailUtils;
import unnamed.Screens;
import unnamed.SettingsScreen;
import unnamed.Strings;
import unnamed.UserStatus;

public final class ActionBarProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	/**
	 * @param context Context for accessing resources.
	 */
	public ActionBarProvider(Context context) {
		super(context);
	}

	@Override
	public final boolean hasSubMenu() {
		// Returning true makes the framework call onPrepareSubMenu before the menu is shown, so
		// its contents are refreshed on each opening.
		return true;
	}

	@Override
	public final void onPrepareSubMenu(SubMenu subMenu) {
		boolean vpnEnabled = AppState.vpnEnabled;
		boolean isRegistered = Endpoint.isRegistered();
		// Clearing first stops items from piling up, since the same submenu is filled again on
		// every preparation.
		subMenu.clear();

		SubMenu _submenu = subMenu.addSubMenu(Menu.NONE, 50, 1, Strings.alterel_about_menu_item);
		// This disabled item serves as an info line; with both flags set it reads "NEC VPN Version
		// " followed by the version name.
		_submenu.add(Menu.NONE, 51, 1, (AppState.necEnabled ? "NEC " : "") + (AppState.vpnEnabled ? "VPN " : "") + "Version " + AppUtils.VERSION_NAME).setEnabled(false);
		_submenu.add(Menu.NONE, 52, 1, Strings.alterel_documentation_menu_item).setOnMenuItemClickListener(this);
		_submenu.add(Menu.NONE, 53, 1, Strings.alterel_terms_and_condition_menu_item).setOnMenuItemClickListener(this);
		_submenu.add(Menu.NONE, 54, 1, Strings.alterel_privacy_policy_menu_item).setOnMenuItemClickListener(this);
		_submenu.add(Menu.NONE, 55, 1, Strings.alterel_send_feedback_email_menu_item).setOnMenuItemClickListener(this);
		// Each store link is added only while its package is not installed.
		if(vpnEnabled && !AppUtils.isPackageInstalled("com.fortinet.alterel")) {
			subMenu.add(Menu.NONE, 70, 1, Strings.alterel_install_alterel_menu_item).setOnMenuItemClickListener(this);
		}

		if(!AppUtils.isPackageInstalled("com.fortinet.android.ftm")) {
			subMenu.add(Menu.NONE, 80, 1, Strings.alterel_install_fortitoken_menu_item).setOnMenuItemClickListener(this);
		}

		subMenu.add(Menu.NONE, 90, 1, Strings.alterel_home_menu_item).setOnMenuItemClickListener(this);
		subMenu.add(Menu.NONE, 100, 1, Strings.alterel_wifi_menu_item).setOnMenuItemClickListener(this);
		subMenu.add(Menu.NONE, 110, 1, Strings.side_menu_endpoint_title).setOnMenuItemClickListener(this);
		subMenu.add(Menu.NONE, 120, 1, Strings.alterel_settings_menu_item).setOnMenuItemClickListener(this);
		// Quitting is only offered while the device is not registered with an endpoint server.
		if(!isRegistered) {
			// The label switches to the quitting text once a quit is already underway.
			subMenu.add(Menu.NONE, 250, 1, AlteRelApplication.isQuitting() ? Strings.alterel_quitting_menu_item : Strings.alterel_quit_menu_item).setOnMenuItemClickListener(this);
		}
	}

	@Override
	public final View onCreateActionView() {
		// Returning null means no custom action view is used, so the item opens its submenu.
		return null;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		// These two calls run on every click, including clicks on unknown ids that fall through to
		// default.
		UserStatus.setUserIsReady();
		MainActivity.activity.dismiss();
		switch(menuItem.getItemId()) {
			case 52:
				AppUtils.openUrl("http://docs.vendor.example/d/android-user-guide");
				break;
			case 53:
				AppUtils.openUrl("http://www.vendor.example/doc/legal/EULA.pdf");
				break;
			case 54:
				AppUtils.openUrl("http://www.vendor.example/aboutus/privacy.html");
				break;
			case 55:
				MailUtils.sendEmail("android@vendor.example", AppUtils.appContext.getString(Strings.alterel_send_feedback_email_content));
				break;
			case 70:
				AppUtils.openStorePage("com.fortinet.alterel");
				break;
			case 80:
				AppUtils.openStorePage("com.fortinet.android.ftm");
				break;
			case 90:
				AppUtils.openUrl("http://www.product.example");
				break;
			case 100:
				MainActivity.activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				break;
			case 110:
				AppState.state.navigateTo(Screens.ENDPOINT_SCREEN);
				break;
			case 120:
				SettingsScreen.PREFERENCES.open(AppState.state);
				break;
			case 250:
				AlteRelApplication.quit();
				break;
			default:
				// Returning false leaves the click unhandled so that other listeners may process
				// it; each matched case returns true below.
				return false;
		}

		return true;
	}
}

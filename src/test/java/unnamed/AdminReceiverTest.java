/*
 * Makes the app both active admin and profile owner in Robolectric's DevicePolicyManager, then
 * sends two admin broadcasts in turn. Only provisioning complete brings up StartActivity with the
 * licence agreement and sets AppConfig.isProfileOwner.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import alterel.AppStart;
import alterel.app.AppConfig;
import alterel.start.StartActivity;

/** The system calls the device-admin receiver: provisioning complete starts the app. */
@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {
	@Test
	public void provisioningCompleteStartsTheApp() {
		final Context context = RuntimeEnvironment.getApplication();
		final ComponentName admin = new ComponentName(context, AdminReceiver.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Set before any broadcast, so the receiver finds the app already owner.
		shadowOf(dpm).setActiveAdmin(admin);
		shadowOf(dpm).setProfileOwner(admin);

		final AppStart app = new AppStart().act("broadcast:android.app.action.DEVICE_ADMIN_ENABLED");
		// Admin enabled alone opens no activity.
		assertNull(app.top());
		app.act("broadcast:android.app.action.PROFILE_PROVISIONING_COMPLETE");
		assertTrue(app.top() instanceof StartActivity);
		assertTrue(app.screenText(), app.screenText().contains("Licence agreement"));
		assertTrue(AppConfig.isProfileOwner);
	}
}
